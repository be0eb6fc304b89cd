/*
 * Reads two remote-config flags into final fields when built. Each get() makes a fresh instance,
 * so callers see the values active at that moment.
 */
package com.privolor.keyboard.theme.supercolor.splits;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Split test: how the main screen's native ad looks.
 */
public class NativeAdSplit {

    public final boolean plusIconLayout;
    public final boolean hideAdLogo;

    private NativeAdSplit() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        plusIconLayout = config.getBoolean("split_native_plus_icon");
        hideAdLogo = config.getBoolean("split_native_hide_ad_logo");
    }

    public static NativeAdSplit get() {
        return new NativeAdSplit();
    }
}
