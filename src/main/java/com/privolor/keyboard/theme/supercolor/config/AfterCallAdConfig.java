/*
 * Reads the after-call screen's ad switch from Firebase Remote Config. Each getInstance call
 * builds a new object holding the value active at that moment.
 */
package com.privolor.keyboard.theme.supercolor.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Ad settings of the after-call screen.
 */
public class AfterCallAdConfig {

    public final boolean adsDisabled;

    private AfterCallAdConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        adsDisabled = config.getBoolean("after_call_ads_disabled");
    }

    public static AfterCallAdConfig getInstance() {
        return new AfterCallAdConfig();
    }
}
