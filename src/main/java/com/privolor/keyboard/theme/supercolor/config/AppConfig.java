/*
 * Snapshots the call-screen settings' ad and placeholder switches from Firebase Remote Config at
 * construction, next to fixed layout resources. getInstance builds a new snapshot on every call,
 * so values activated later appear only in later instances.
 */
package com.privolor.keyboard.theme.supercolor.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

/**
 * The call-screen settings screen's layout and which ad its slot shows, held in remote config.
 */
public class AppConfig {

    /**
     * The layouts are constants of the build, not remote values; only the four flags below come
     * from remote config.
     */
    public final int csaSettingsLayout = R.layout.activity_call_screen_settings;
    public final int nativeAdLayout = R.layout.admob_native_csa;
    public final boolean nativeAdsEnabled;
    public final boolean bannerAdsEnabled;
    public final boolean nativePlaceholderEnabled;
    public final boolean bannerPlaceholderEnabled;

    private AppConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        nativeAdsEnabled = config.getBoolean("csa_native_ads_enabled");
        bannerAdsEnabled = config.getBoolean("csa_banner_ads_enabled");
        nativePlaceholderEnabled = config.getBoolean("csa_native_placeholder_enabled");
        bannerPlaceholderEnabled = config.getBoolean("csa_banner_placeholder_enabled");
    }

    public static AppConfig getInstance() {
        return new AppConfig();
    }
}
