/*
 * Keeps the reward schedule's first-launch time, last-claim time and all-claimed flag in the
 * preferences MultiprocessPreferences gives, one key per setter. hasCoins does not read these
 * keys; it checks the reward items that ThemeSettings stores, after passing them through
 * updateRewardTimes.
 */
package com.privolor.livewallpaper.reward;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

import java.util.List;

/**
 * The stored times of the reward schedule.
 */
public class RewardManager {

    private static final String KEY_FIRST_LAUNCH = "key_pref_rewards_first_launch";
    private static final String KEY_LAST_CLAIM = "key_pref_rewards_last_claim";
    private static final String KEY_ALL_CLAIMED = "key_pref_rewards_all_claimed";

    /**
     * The time of the app's first launch, from which the first reward's wait counts; -1 until
     * it is set.
     */
    public static long getFirstLaunchTime(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getLong(KEY_FIRST_LAUNCH, -1L);
    }

    public static void setFirstLaunchTime(Context context, long timeMillis) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putLong(KEY_FIRST_LAUNCH, timeMillis).apply();
    }

    public static void setLastClaimTime(Context context, long timeMillis) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putLong(KEY_LAST_CLAIM, timeMillis).apply();
    }

    public static void setAllRewardsClaimed(Context context) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(KEY_ALL_CLAIMED, true).apply();
    }

    /**
     * Whether a stored reward has unlocked and waits to be claimed.
     */
    public static boolean hasCoins(Context context) {
        List<RewardItem> items = ThemeSettings.readRewardItems(context);
        // When readRewardItems gives null there is nothing to claim, so the answer is false.
        if (items == null) {
            return false;
        }
        // The loop walks the list that updateRewardTimes returns, not the one just read, so the
        // flags tested are the ones after that update.
        for (RewardItem item : ThemeSettings.updateRewardTimes(context, items)) {
            // The first item that is unlocked and not yet claimed ends the search with true;
            // claimed or still locked items are passed over.
            if (item.unlocked && !item.claimed) {
                return true;
            }
        }
        return false;
    }
}
