package com.privolor.livewallpaper.util;

public class EventsConstants {

    /**
     * Where a screen was opened from, as the analytics events name it.
     */
    public static class OpenLocation {
        /**
         * Sent as event values; changing one splits the reports.
         */
        public static final String AFTER_CALL = "after_call";
    }
}
