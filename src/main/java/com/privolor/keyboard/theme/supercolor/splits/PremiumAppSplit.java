package com.privolor.keyboard.theme.supercolor.splits;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Split test: the main screen hides the premium app button.
 */
public class PremiumAppSplit {

    public final boolean hidden;

    private PremiumAppSplit() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // With no remote or default value for the key, getBoolean gives false and the button
        // shows.
        hidden = config.getBoolean("split_premium_app_hidden");
    }

    public static PremiumAppSplit get() {
        return new PremiumAppSplit();
    }
}
