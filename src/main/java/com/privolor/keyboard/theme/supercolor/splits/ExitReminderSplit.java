package com.privolor.keyboard.theme.supercolor.splits;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Split test: Back reminds the user of the steps not done yet, instead of the exit dialog.
 */
public class ExitReminderSplit {

    public final boolean enabled;

    private ExitReminderSplit() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        enabled = config.getBoolean("split_exit_reminder");
    }

    /**
     * Read afresh on every get(), so a value activated later shows up in the next call.
     */
    public static ExitReminderSplit get() {
        return new ExitReminderSplit();
    }
}
