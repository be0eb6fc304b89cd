package com.privolor.keyboard.theme.supercolor.splits;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Split test: the premium app opens its detail screen rather than its store page.
 */
public class PremiumDetailSplit {

    public final boolean showDetail;

    private PremiumDetailSplit() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // False when the key has no value, so the store page is the fallback.
        showDetail = config.getBoolean("split_premium_detail");
    }

    public static PremiumDetailSplit get() {
        return new PremiumDetailSplit();
    }
}
