package com.privolor.keyboard.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A check that falls due once a period has passed since it was first created under its key, and
 * stays done once marked.
 */
public class OneTimeCheck {

    private final SharedPreferences prefs;
    private final String key;
    private final long periodMillis;

    public OneTimeCheck(Context context, String key, long periodMillis) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.key = key;
        this.periodMillis = periodMillis;
        // Stored only the first time, so creating the check again under this key does not restart
        // its period.
        if (!prefs.contains(key + "_start")) {
            prefs.edit().putLong(key + "_start", System.currentTimeMillis()).apply();
        }
    }

    public boolean isDue() {
        // With a period of 86,400,000 ms the check falls due a day after its first creation. A
        // period of 0 is due at once.
        long start = prefs.getLong(key + "_start", System.currentTimeMillis());
        return !prefs.getBoolean(key + "_done", false)
                && System.currentTimeMillis() - start >= periodMillis;
    }

    public void markDone() {
        prefs.edit().putBoolean(key + "_done", true).apply();
    }
}
