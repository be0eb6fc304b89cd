/*
 * Logs plain, parameterless Facebook app events by name through one logger created from the given
 * context; logRewardPopup fixes one such name.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

/**
 * Analytics events of the main screen's flows.
 */
public class EventsHelper {

    private final AppEventsLogger logger;

    public EventsHelper(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    public void logEvent(String event) {
        logger.logEvent(event);
    }

    public void logRewardPopup() {
        logEvent("reward_popup");
    }
}
