package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.File;

public class AppDiskManager extends AppDiskManagerBase {

    /**
     * Whether the package of a live wallpaper is downloaded and unpacked: its folder, named by
     * the package, holds files.
     */
    public static boolean appResourcesExist(Context context, String packageName, String shortName) {
        // shortName is not used here; the folder is found by packageName alone.
        File dir = new File(getAppsDir(context, "downloadedThemes/"), packageName);
        String[] files = dir.list();
        // A missing folder lists as null, and an empty one has no files. Both count as not
        // downloaded.
        return files != null && files.length > 0;
    }
}
