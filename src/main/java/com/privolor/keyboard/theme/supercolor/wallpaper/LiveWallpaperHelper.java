package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;

/**
 * The live wallpapers as packages: com.privolor.livewallpaper.<shortName>.
 */
public class LiveWallpaperHelper {

    public static String getPackageName(String shortName) {
        return "com.privolor.livewallpaper." + shortName;
    }

    public static boolean isDownloaded(Context context, String shortName) {
        return AppDiskManager.appResourcesExist(context, getPackageName(shortName), shortName);
    }

    /**
     * Opens the preview of a downloaded wallpaper over the activity's content (its content frame
     * when it has one); Back closes it.
     */
    public static void openPreview(FragmentActivity activity, String shortName) {
        int container = activity.findViewById(R.id.activity_simple_content) != null
                ? R.id.activity_simple_content : android.R.id.content;
        activity.getSupportFragmentManager().beginTransaction()
                .replace(container, WallpaperPreviewFragment.newInstance(getPackageName(shortName)))
                .addToBackStack(WallpaperPreviewFragment.class.getSimpleName())
                .commit();
    }
}
