package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.StringUtils;

/**
 * The content server's base URL, ending in "/": the CDN that the config names, else the app's
 * setting (R.string.content_base_url).
 */
public class ImagePaths {

    private static final String KEY_CDN = "key_pref_cdn";

    public static String getBaseUrl(Context context) {
        String cdn = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CDN, "");
        // When no CDN is stored, the base URL comes from the app's string resource.
        if (StringUtils.isEmpty(cdn)) {
            cdn = context.getString(R.string.content_base_url);
        }
        // A trailing "/" is added when missing, so callers can append paths directly.
        return cdn.endsWith("/") ? cdn : cdn + "/";
    }

    /**
     * An empty value keeps the base URL in use.
     */
    public static void setCdn(Context context, String cdn) {
        if (StringUtils.isEmpty(cdn)) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_CDN, cdn).apply();
    }
}
