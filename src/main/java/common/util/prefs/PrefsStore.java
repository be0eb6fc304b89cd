/*
 * Writes and reads strings in the default shared preferences; a key never written reads as an
 * empty string, the same as a stored empty string.
 */
package common.util.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefsStore {

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
