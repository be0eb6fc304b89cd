package com.privolor.keyboard.theme.supercolor.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether ads are taken away from a user who has clicked enough of them.
 */
public class RemoveAdsConfig {

    public final boolean enabled;

    private RemoveAdsConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        enabled = config.getBoolean("remove_ads_after_clicks");
    }

    /**
     * Each call makes a new instance, so the flag is read from remote config every time.
     */
    public static RemoveAdsConfig getInstance() {
        return new RemoveAdsConfig();
    }
}
