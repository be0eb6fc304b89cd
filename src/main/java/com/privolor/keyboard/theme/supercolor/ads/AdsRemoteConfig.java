/*
 * Reads whether to preload the native ad from Firebase Remote Config, anew on each getInstance
 * call; an unset key gives false.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class AdsRemoteConfig {

    public final boolean preloadNativeAd;

    private AdsRemoteConfig() {
        preloadNativeAd = FirebaseRemoteConfig.getInstance().getBoolean("preload_native_ad");
    }

    public static AdsRemoteConfig getInstance() {
        return new AdsRemoteConfig();
    }
}
