/*
 * Reads one string and five flags from remote config into final fields when built. get() makes a
 * new snapshot per call, so values activated later show up only on the next call.
 */
package com.privolor.keyboard.theme.supercolor.splits;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The ads split test: its variant name and where the main screen's ads go.
 */
public class SplitVariants {

    public final String variant;
    public final boolean removeNativeAds;
    public final boolean nativeToRight;
    public final boolean nativeOldToRight;
    public final boolean bottomNative;
    public final boolean bottomBanner;

    private SplitVariants() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Kept as read; none of the placement flags below is derived from it, since each is read
        // from its own key.
        variant = config.getString("split_variant");
        removeNativeAds = config.getBoolean("split_remove_native_ads");
        nativeToRight = config.getBoolean("split_native_to_right");
        nativeOldToRight = config.getBoolean("split_native_old_to_right");
        bottomNative = config.getBoolean("split_bottom_native");
        bottomBanner = config.getBoolean("split_bottom_banner");
    }

    public static SplitVariants get() {
        return new SplitVariants();
    }
}
