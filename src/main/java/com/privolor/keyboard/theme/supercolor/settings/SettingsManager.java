package com.privolor.keyboard.theme.supercolor.settings;

/**
 * App-wide settings. No purchase flow exists in the app, so the user is never premium.
 */
public class SettingsManager {

    private static final SettingsManager INSTANCE = new SettingsManager();

    /**
     * A constant false, so every code path reading isPremium takes its non-premium branch.
     */
    public final boolean isPremium = false;

    public static SettingsManager getInstance() {
        return INSTANCE;
    }
}
