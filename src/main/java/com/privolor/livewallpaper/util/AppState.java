package com.privolor.livewallpaper.util;

/**
 * The state of the app's main screen, so that background work can tell whether the user sees
 * it.
 */
public class AppState {

    public enum ActivityState {
        Created, Resumed, Paused, Destroyed;

        public boolean isResumed() {
            return this == Resumed;
        }

        public boolean isPaused() {
            return this == Paused;
        }
    }

    private static final AppState INSTANCE = new AppState();

    /**
     * Volatile, so a state set on the main thread is seen at once by background threads. It stays
     * Destroyed until the screen first reports.
     */
    public volatile ActivityState activityState = ActivityState.Destroyed;

    public static AppState get() {
        return INSTANCE;
    }
}
