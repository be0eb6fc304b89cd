package com.privolor.livewallpaper.events;

/**
 * Posted when a download dialog closes.
 */
public class DialogDissmisedEvent {

    /**
     * The fields are final, so a posted event can't change.
     */
    public final boolean success;
    public final String packageName;

    public DialogDissmisedEvent(boolean success, String packageName) {
        this.success = success;
        this.packageName = packageName;
    }
}
