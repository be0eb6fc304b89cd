/*
 * Stand-in for Facebook's SDK (facebook-core, facebook-applinks). The served SDK starts itself
 * through a content provider that Robolectric, the host here, does not run, and reaches
 * Facebook's servers from then on. The stand-in logger writes the app events to the log; nothing
 * is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d("AppEventsLogger", eventName + " " + parameters);
    }
}
