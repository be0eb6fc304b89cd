/*
 * Keeps the titles the user has unlocked as a string set in the default preferences and combines
 * them with the server's lock flag.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privolor.livewallpaper.data.VfxServerEffect;

import java.util.HashSet;
import java.util.Set;

/**
 * Effects that the server locks stay locked until the user unlocks them, by title, with a video.
 */
public class VfxLockManager {

    private static final String KEY_UNLOCKED = "key_pref_vfx_unlocked_titles";

    private static Set<String> getUnlocked(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(KEY_UNLOCKED, new HashSet<>());
    }

    public static boolean isLocked(Context context, VfxServerEffect effect) {
        // A title in the set unlocks every locked effect that has that title.
        return effect.isLocked() && !getUnlocked(context).contains(effect.getTitle());
    }

    public static void unlock(Context context, String title) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A copy is changed and written back, because the set that getStringSet returns must not
        // be modified in place.
        Set<String> unlocked = new HashSet<>(getUnlocked(context));
        unlocked.add(title);
        prefs.edit().putStringSet(KEY_UNLOCKED, unlocked).apply();
    }
}
