package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.File;

/**
 * The app's folder of downloaded content (wallpaper packages, call-screen themes).
 */
public class AppDiskManagerBase {

    public static File getAppsDir(Context context, String subDir) {
        // subDir goes under files/apps: "downloadedThemes/" gives files/apps/downloadedThemes.
        return new File(new File(context.getFilesDir(), "apps"), subDir);
    }
}
