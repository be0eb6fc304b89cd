/*
 * Stand-in for Facebook's SDK (see com.facebook.appevents.AppEventsLogger): no events are sent,
 * so there is nothing to switch on.
 */
package com.facebook;

public class FacebookSdk {

    /**
     * Does nothing; the SDK stores this setting.
     */
    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }
}
