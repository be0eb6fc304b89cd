package com.privolor.keyboard.theme.supercolor.wavenotifications.model;

import java.util.List;

/**
 * The server's notifications for a cycle of days; the cycle runs recurrence times, and 0 turns
 * the notifications off.
 */
public class WaveNotificationSet {

    /**
     * DEFAULT leaves notifications null and recurrence 0, so it stands for notifications turned
     * off.
     */
    public static final WaveNotificationSet DEFAULT = new WaveNotificationSet();

    public List<WaveNotification> notifications;
    public int recurrence;
}
