package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

/**
 * Holds no state; it only builds the server folder and the target folder for
 * DownloadPackageService.
 */
public class LiveWallpaperDownloader {

    /**
     * Downloads the package from the content server's res/ folder and unpacks it into the
     * downloaded themes.
     */
    public static void download(Context context, String packageName) {
        DownloadPackageService.doStartDownload(context, packageName, ImagePaths.getBaseUrl(context) + "res/",
                AppDiskManagerBase.getAppsDir(context, "downloadedThemes/").getAbsolutePath(), null);
    }
}
