package com.privolor.keyboard.theme;

import com.squareup.otto.Bus;

/**
 * The app's one event bus. Screens post events on it and register to receive them through
 * their @Subscribe methods.
 */
public class EventBus {

    /**
     * A Bus made without arguments requires every call to come on the main thread.
     */
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }
}
