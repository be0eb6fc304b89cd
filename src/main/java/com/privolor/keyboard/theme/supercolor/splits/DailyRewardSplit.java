package com.privolor.keyboard.theme.supercolor.splits;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Split test: the main screen offers the daily reward with its own button.
 */
public class DailyRewardSplit {

    public final boolean dailyRewardMode;

    private DailyRewardSplit() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        dailyRewardMode = config.getBoolean("split_daily_reward_mode");
    }

    /**
     * Each call builds a new instance, so it reads the Remote Config value active at that moment.
     */
    public static DailyRewardSplit get() {
        return new DailyRewardSplit();
    }
}
