/*
 * Describes the keyboard carousel: fixed layout resources, plus ad switches read from Firebase
 * Remote Config. Each getInstance builds a new object, so the switches take the config's values as
 * activated at that moment and stay fixed afterwards.
 */
package com.privolor.keyboard.theme.supercolor.adconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

/**
 * The keyboard carousel's layout and which ad its slot shows, held in remote config.
 */
public class AdPlacementConfig {

    public final int nativeLayout = R.layout.admob_native_small;
    public final int carouselLayout = R.layout.fragment_keyboards_carousel;
    public final boolean limitAdClicks;
    public final boolean nativeEnabled;
    public final boolean bannerEnabled;
    public final boolean fallbackEnabled;
    public final boolean backupEnabled;

    private AdPlacementConfig() {
        // getBoolean gives false for a key that has no value, so every switch is off until the
        // config supplies it.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        limitAdClicks = config.getBoolean("kb_carousel_limit_ad_clicks");
        nativeEnabled = config.getBoolean("kb_carousel_native_enabled");
        bannerEnabled = config.getBoolean("kb_carousel_banner_enabled");
        fallbackEnabled = config.getBoolean("kb_carousel_fallback_enabled");
        backupEnabled = config.getBoolean("kb_carousel_backup_enabled");
    }

    public static AdPlacementConfig getInstance() {
        return new AdPlacementConfig();
    }
}
