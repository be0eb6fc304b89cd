/*
 * Sends Facebook app events for the wallpaper preview, its effects and the call screen through one
 * logger built from the given context. Each public method fixes an event name and an action and
 * passes along a label.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Analytics events of the wallpaper preview's effects and of the call screen.
 */
public class ColorThemeHelper {

    private final AppEventsLogger logger;

    public ColorThemeHelper(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    /**
     * Every event carries exactly two string parameters, action and label; an empty label is still
     * sent.
     */
    private void log(String event, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        logger.logEvent(event, params);
    }

    public void logPreviewOpened(String key) {
        log("Wallpaper_Preview", "opened", key);
    }

    public void logOverlaySelected(String title) {
        log("Wallpaper_Vfx", "selected", title);
    }

    public void logOverlayUnlocked(String title) {
        log("Wallpaper_Vfx", "unlocked", title);
    }

    public void logVfxApplied(String overlayTitle, String touchTitle) {
        // Both titles go into one label joined by "/", so "Snow" and "Ripple" give "Snow/Ripple".
        log("Wallpaper_Vfx", "applied", overlayTitle + "/" + touchTitle);
    }

    public void onRingingAnimationShown() {
        log("Caller_Animations", "ringing_shown", "");
    }
}
