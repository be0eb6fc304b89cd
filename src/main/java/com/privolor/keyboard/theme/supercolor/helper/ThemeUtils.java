/*
 * Static helpers for the theme app's identity and its remote config. They return the hard-coded
 * keyboard package name and the premium app name and video from ConfigResponse, falling back to
 * local strings. They also check the installed keyboard's version against 1.62.6. Both config
 * helpers call ConfigResponse.load on every call instead of holding a copy.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.Constants;

public class ThemeUtils {

    private static String TAG = "ThemeUtils";

    public static String getAppPackageName() {
        // Gives AppUtils.getPackageName the same literal that getKeyboardPackageName returns. The
        // value it derives from that literal is decided in AppUtils.
        return AppUtils.getPackageName("com.privolor.keyboard.theme.rockanimatedkeyboard");
    }

    public static String getPremiumAppName(Context context) {
        String originalName = context.getString(R.string.app_name_premium);
        String desiredName = context.getString(R.string.app_name_premium2);
        ConfigResponse configResponse = ConfigResponse.load(context);
        // When there is no remote config, the two local string resources decide the name.
        if (configResponse.isEmpty()) {
            if (originalName.equals(desiredName)) {
                return desiredName;
            } else {
                return originalName;
            }
        }
        String remoteName = configResponse.premium_app_name;
        // A remote name equal to this app's package name is replaced by the local
        // app_name_premium2 text. Any other remote value is returned unchanged.
        if (remoteName.equals(getKeyboardPackageName())) {
            return desiredName;
        }
        return remoteName;
    }

    public static String getPremiumAppVideo(Context context) {
        ConfigResponse configResponse = ConfigResponse.load(context);
        // Returns an empty string when the config or its video field is missing, and never null,
        // so callers only need to test for emptiness.
        if (configResponse != null && !TextUtils.isEmpty(configResponse.premium_app_video)) {
            return configResponse.premium_app_video;
        }
        return "";
    }

    /**
     * Compares the installed keyboard's version with version 1.62.6.
     *
     * @param context
     * @return false when the keyboard is not installed
     */
    public static boolean isKeyboardVersionBelowMinimum(Context context) {
        Version kbVersion = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(Constants.WAVE_KEYBOARD_PACKAGE, 0);
            kbVersion = new Version(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and leaves kbVersion null instead of throwing.
            Log.e(TAG, "isKeyboardVersionBelowMinimum", e);
        }
        // A keyboard that is not installed is reported as not below the minimum.
        if (kbVersion == null) return false;

        return kbVersion.isLowerThan(new Version("1.62.6"));
    }

    public static String getKeyboardPackageName() {
        return "com.privolor.keyboard.theme.rockanimatedkeyboard";
    }
}
