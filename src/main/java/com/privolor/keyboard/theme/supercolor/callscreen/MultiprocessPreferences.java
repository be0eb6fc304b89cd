/*
 * Thin wrapper over one SharedPreferences file opened in multi-process mode, with typed getters
 * and an Editor that forwards each put to the platform editor and returns itself for chaining.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences that the app's screens and its call-screen service share. Each call opens the file
 * again, so a value written by one process is seen by the other.
 */
public class MultiprocessPreferences {

    private static final String NAME = "multiprocess_preferences";

    private final SharedPreferences prefs;

    private MultiprocessPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * MODE_MULTI_PROCESS is deprecated on the platform, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static MultiprocessPreferences getDefaultSharedPreferences(Context context) {
        return new MultiprocessPreferences(context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Each call wraps a new platform editor, so puts on one Editor are not seen by another until
     * applied or committed.
     */
    public Editor edit() {
        return new Editor(prefs.edit());
    }

    /**
     * Edits are batched until apply or commit; as with the platform editor, clear takes effect
     * before the puts when they are written.
     */
    public static class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor clear() {
            editor.clear();
            return this;
        }

        /**
         * Writes to memory at once and to disk in the background, returning nothing.
         */
        public void apply() {
            editor.apply();
        }

        /**
         * Writes synchronously and returns whether the write succeeded.
         */
        public boolean commit() {
            return editor.commit();
        }
    }
}
