package com.privolor.keyboard.theme.supercolor.splits;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Split test: the start-up ad is an interstitial rather than a native full-screen ad.
 */
public class StartupAdSplit {

    public final boolean useInterstitial;

    private StartupAdSplit() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // False when the key has no value, so the native full-screen ad is the fallback.
        useInterstitial = config.getBoolean("split_startup_interstitial");
    }

    public static StartupAdSplit get() {
        return new StartupAdSplit();
    }
}
