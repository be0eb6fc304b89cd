package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;

import common.util.prefs.PrefsStore;

/**
 * The live wallpapers as packages: com.privolor.livewallpaper.<shortName>.
 */
public class LiveWallpaperHelper {

    // the request codes that Main reads: the live-wallpaper screen for this app's service, or the
    // live-wallpaper chooser
    public static final int CODE_SET_WALLPAPER = 1234;
    /**
     * The two codes differ so onActivityResult can tell which of the two system screens answered.
     */
    public static final int CODE_SET_WALLPAPER_ANDROID_N = 4321;
    // the renderer module's wallpaper service
    private static final String WALLPAPER_SERVICE = "com.privolor.livewallpaper.libgdx.LibgdxWallpaperService";

    /**
     * For example, "rain" becomes "com.privolor.livewallpaper.rain".
     */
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
        // WallpaperActivity's layout has activity_simple_content; an activity without it gets the
        // root content view instead.
        int container = activity.findViewById(R.id.activity_simple_content) != null
                ? R.id.activity_simple_content : android.R.id.content;
        // replace, not add, so the preview covers the current screen; the back-stack entry lets
        // Back restore it.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(container, WallpaperPreviewFragment.newInstance(getPackageName(shortName)))
                .addToBackStack(WallpaperPreviewFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Opens the package's preview (showPreviewScreen), or applies it: stores its short name and
     * starts the system's live-wallpaper screen for result.
     */
    public static void onApplyPackage(FragmentActivity activity, OnApplyPackage event) {
        String shortName = AppUtils.getShortName(event.packageName);
        if (event.showPreviewScreen) {
            openPreview(activity, shortName);
            return;
        }
        // Both stores get the short name before the system screen opens, so it is saved even if
        // the user cancels there.
        PrefsStore.putString(activity, "wallpaper_shortname", shortName);
        ThemeSettings.setUnityWallpaperShortname(activity, shortName);
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, WALLPAPER_SERVICE));
        // When no activity handles the direct intent, the generic chooser opens under its own
        // request code.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, CODE_SET_WALLPAPER);
        } else {
            activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER),
                    CODE_SET_WALLPAPER_ANDROID_N);
        }
    }
}
