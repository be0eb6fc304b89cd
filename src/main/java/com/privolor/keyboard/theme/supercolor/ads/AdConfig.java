/*
 * Pairs the string resources of the AdMob interstitial units for the keyboard, wallpaper,
 * more-themes and premium screens, and the full-screen native fill unit, with two flags from
 * Firebase Remote Config. getInstance builds a new object each call, so the flags follow the
 * currently activated config.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

/**
 * The interstitial ad units of the app's screens, and the ad settings held in remote config.
 */
public class AdConfig {

    public final int KEYBOARD_STRING_RES = R.string.admob_interstitial_keyboard;
    public final int WALLPAPER_STRING_RES = R.string.admob_interstitial_wallpaper;
    public final int MORE_THEMES_STRING_RES = R.string.admob_interstitial_more_themes;
    public final int PREMIUM_STRING_RES = R.string.admob_interstitial_premium_app;
    public final int FILL_STRING_RES = R.string.admob_native_fullscreen_fill;

    public final boolean SHOW_FILL_ON_START;
    public final boolean skipOverlayPermission;

    private AdConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Both flags read false when the key has no value.
        SHOW_FILL_ON_START = config.getBoolean("show_fill_on_start");
        skipOverlayPermission = config.getBoolean("skip_overlay_permission");
    }

    public static AdConfig getInstance() {
        return new AdConfig();
    }
}
