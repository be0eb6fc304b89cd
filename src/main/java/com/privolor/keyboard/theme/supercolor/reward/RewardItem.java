package com.privolor.keyboard.theme.supercolor.reward;

/**
 * One reward of the schedule, as ThemeSettings stores it.
 */
public class RewardItem {
    // when the item unlocks; 0 until the previous item is claimed
    public long timeMillis;
    public boolean unlocked;
    public boolean skippedWaiting;
    public boolean claimed;
    public long claimedTimeMillis;
}
