package com.privolor.keyboard.theme.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.privolor.keyboard.theme.supercolor.reward.DailyRewardsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * The theme's name as its referrers, carousel item and shared files give it: the short name,
     * so com.privolor.keyboard.theme.rock gives "rock". A short name is returned as it is.
     */
    public static String getPackageName(String name) {
        // Same as getShortName, so a null name gives an empty string.
        return getShortName(name);
    }

    /**
     * The last segment of a package name: com.privolor.livewallpaper.rock gives "rock".
     */
    public static String getShortName(String packageName) {
        if (packageName == null) {
            return "";
        }
        // With no dot, lastIndexOf gives -1 and the whole name comes back; a trailing dot gives an
        // empty string.
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra details. A package that isn't installed throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Video previews play everywhere but on devices that report low memory.
     */
    public static boolean isVideoPreviewSupported(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the service is missing, video previews count as supported.
        return manager == null || !manager.isLowRamDevice();
    }

    public static int getInstalledAppsCount(Context context) {
        // Flags 0 list every installed app this app can see, system apps included.
        return context.getPackageManager().getInstalledApplications(0).size();
    }

    /**
     * The store page of a package, with the install referrer when one is given.
     */
    public static String getStoreUrl(String packageName, String referrer) {
        String url = Constants.PLAY_STORE_DETAILS_URL + packageName;
        if (StringUtils.isNotEmpty(referrer)) {
            // The referrer is added as it is, with no encoding.
            url += "&referrer=" + referrer;
        }
        return url;
    }

    /**
     * Opens the url in the app that handles it; source names the place that asked, for the log.
     */
    public static void openUrl(Context context, String url, String source) {
        Log.d(TAG, "openUrl " + url + " from " + source);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * The file's text, or null when it can't be read.
     */
    public static String readText(String path) {
        File file = new File(path);
        // A missing path or a folder gives null without any log.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded only after all of them are read. A multi-byte character split
            // across two reads stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    public static void showDailyReward(FragmentManager fragmentManager) {
        new DailyRewardsDialog().show(fragmentManager, DailyRewardsDialog.TAG);
    }
}
