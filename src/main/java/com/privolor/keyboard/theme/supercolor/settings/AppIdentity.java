/*
 * Stores an overridable app name and split variant in the default shared preferences. The getters
 * fall back to the package name and to an empty string when nothing has been set.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app name and split variant that the testing control panel can override.
 */
public class AppIdentity {

    private static final String KEY_NAME = "key_pref_app_identity_name";
    private static final String KEY_VARIANT = "key_pref_app_identity_variant";

    public static String getName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_NAME, context.getPackageName());
    }

    public static void setName(Context context, String name) {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a get right after a set sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_NAME, name).apply();
    }

    public static String getVariant(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_VARIANT, "");
    }

    public static void setVariant(Context context, String variant) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_VARIANT, variant).apply();
    }
}
