/*
 * Gathers the wallpaper carousel's remote switches (whether the carousel is used and which ad
 * kinds it shows) together with its fixed layouts. get() reads Firebase Remote Config afresh on
 * each call, so a held instance keeps the values of the moment it was made.
 */
package com.privolor.keyboard.theme.supercolor.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

/**
 * Whether the set-wallpaper screen is the carousel, the carousel's layout and which ad its slot
 * shows, held in remote config.
 */
public class ScreenConfig {

    /**
     * Layout resources are fixed; only the boolean fields depend on remote config.
     */
    public final int wallpaperLayout = R.layout.fragment_wallpapers_carousel;
    public final int unifiedLayoutRes = R.layout.admob_native_small;
    public final boolean carouselEnabled;
    public final boolean nativeAdEnabled;
    public final boolean bannerAdEnabled;
    public final boolean interstitialAdEnabled;
    public final boolean rewardedAdEnabled;
    /**
     * Remote Config's getBoolean gives false for an absent key, so every switch here defaults to
     * off.
     */
    public final boolean hideAdsAfterClicks;

    private ScreenConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        carouselEnabled = config.getBoolean("wallpaper_carousel_enabled");
        nativeAdEnabled = config.getBoolean("carousel_native_ad_enabled");
        bannerAdEnabled = config.getBoolean("carousel_banner_ad_enabled");
        interstitialAdEnabled = config.getBoolean("carousel_interstitial_ad_enabled");
        rewardedAdEnabled = config.getBoolean("carousel_rewarded_ad_enabled");
        hideAdsAfterClicks = config.getBoolean("carousel_hide_ads_after_clicks");
    }

    public static ScreenConfig get() {
        return new ScreenConfig();
    }
}
