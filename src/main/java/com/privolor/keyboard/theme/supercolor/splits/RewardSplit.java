/*
 * Holds one remote-config flag read at construction. Each get() builds a new instance, so callers
 * see the currently activated value.
 */
package com.privolor.keyboard.theme.supercolor.splits;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Split test: rewards are offered.
 */
public class RewardSplit {

    public final boolean enabled;

    private RewardSplit() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        enabled = config.getBoolean("split_reward");
    }

    public static RewardSplit get() {
        return new RewardSplit();
    }
}
