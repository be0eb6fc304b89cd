package com.privolor.livewallpaper.data;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

/**
 * A live wallpaper by its short name.
 */
public class LiveWallpaper {

    public String shortName;

    /**
     * Whether it is the wallpaper that the live-wallpaper renderer shows now.
     */
    public boolean isSelected(Context context) {
        // A null shortName never counts as selected.
        return shortName != null && shortName.equals(ThemeSettings.getUnityWallpaperShortname(context));
    }
}
