/*
 * Turns broadcasts into local notifications. An intent with LocalNotifier's remind action prompts
 * the first setup step not yet clicked, keyboard before wallpaper. Any other broadcast, such as
 * the daily alarm that schedule sets, shows the reward notification when coins are waiting.
 */
package com.privolor.keyboard.theme.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.wavenotifications.local.LocalNotifier;
import com.privolor.livewallpaper.reward.RewardManager;

/**
 * Woken once a day to tell of a reward that waits, and by LocalNotifier's alarm to remind of
 * the first step the user has not taken.
 */
public class DailyReceiver extends BroadcastReceiver {

    private static final String TAG = "DailyReceiver";
    private static final String ACTION_OPEN_SET_KEYBOARD_SCREEN = "action_open_set_keyboard_screen";
    private static final String ACTION_OPEN_SET_WALLPAPER_SCREEN = "action_open_set_wallpaper_screen";

    /**
     * Sets the daily alarm; setting it again replaces the one before.
     */
    public static void schedule(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // calling schedule again replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, DailyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing comes one day from now, then about daily; RTC does not wake the device
        // and the repeat is inexact, so delivery may be late.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent.getAction());
        // The daily alarm's intent carries no action, so it always falls through to the reward
        // branch.
        if (LocalNotifier.ACTION_REMIND.equals(intent.getAction())) {
            // Once both steps have been clicked, the reminder shows nothing.
            if (!ThemeSettings.isSetKeyboardClicked(context)) {
                LocalNotifier.showForgotApplyKeyboardNotification(context, ACTION_OPEN_SET_KEYBOARD_SCREEN);
            } else if (!ThemeSettings.isSetWallpaperClicked(context)) {
                LocalNotifier.showForgotApplyWallpaperNotification(context, ACTION_OPEN_SET_WALLPAPER_SCREEN);
            }
        } else if (RewardManager.hasCoins(context)) {
            LocalNotifier.showRewardNotification(context);
        }
    }
}
