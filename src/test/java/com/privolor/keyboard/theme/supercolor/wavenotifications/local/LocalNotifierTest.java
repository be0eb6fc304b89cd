/*
 * Checks local reminder notifications and the paths that lead to them. Each notification must post
 * on the reminders channel with a tap intent that opens the Main class. tapIntent asserts both and
 * returns the saved intent, so a test can then read the extra that identifies the reminder. Other
 * tests cover the reward popup's claim button, DailyReceiver's daily alarm that posts nothing
 * until a reward item is waiting, and LocalNotifier's alarm that names the first setup step not
 * yet taken.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privolor.keyboard.theme.receiver.DailyReceiver;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.livewallpaper.reward.RewardManager;
import com.privolor.livewallpaper.reward.RewardPopupConfirmationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LocalNotifierTest {

    /**
     * Compared against component class names only, so it is kept as a string.
     */
    private static final String MAIN = "com.privolor.keyboard.theme.supercolor.Main";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Fails the calling test at once when a notification uses another channel or opens another
     * class.
     */
    private Intent tapIntent(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("reminders", notification.getChannelId());
        assertEquals(MAIN, intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachReminderOpensMainWithTheExtraItReads() {
        LocalNotifier.showUpdateKeyboardNotification(app, "");
        LocalNotifier.showRewardNotification(app);
        LocalNotifier.showForgotApplyKeyboardNotification(app, "action_open_set_keyboard_screen");
        LocalNotifier.showForgotApplyWallpaperNotification(app, "action_open_set_wallpaper_screen");

        Set<String> extras = new HashSet<>();
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            Intent intent = tapIntent(notification);
            // A notification with the reward flag is recorded as "reward". Any other is recorded
            // by its action string.
            extras.add(intent.getBooleanExtra("extra_reward_action", false)
                    ? "reward" : intent.getStringExtra("extra_local_notification_action"));
        }
        assertEquals(new HashSet<>(Arrays.asList("", "reward", "action_open_set_keyboard_screen",
                "action_open_set_wallpaper_screen")), extras);
    }

    @Test
    public void rewardPopupClaimOpensMainWithTheRewardExtra() {
        RewardPopupConfirmationDialog popup = Robolectric.setupActivity(RewardPopupConfirmationDialog.class);
        popup.findViewById(R.id.reward_popup_claim).performClick();

        // The started activity is read from the popup's own shadow, since the claim click starts
        // it from the popup.
        Intent started = shadowOf(popup).getNextStartedActivity();
        assertEquals(MAIN, started.getComponent().getClassName());
        assertTrue(started.hasExtra("extra_reward_action"));
    }

    @Test
    public void dailyAlarmTellsOfAWaitingReward() {
        // Robolectric does not fire alarms, so the test reads the scheduled one, checks its
        // one-day interval and delivers its saved intent by hand.
        DailyReceiver.schedule(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        new DailyReceiver().onReceive(app, fired);
        // With no reward items saved, the receiver posts nothing.
        assertEquals(0, shadowOf(notificationManager).size());

        RewardItem item = new RewardItem();
        item.skippedWaiting = true;
        ThemeSettings.saveRewardItems(app, Collections.singletonList(item));
        // One item with skippedWaiting set, and a first launch time of now, is the state under
        // which the same intent must post a reward notification.
        RewardManager.setFirstLaunchTime(app, System.currentTimeMillis());
        new DailyReceiver().onReceive(app, fired);
        assertTrue(tapIntent(shadowOf(notificationManager).getAllNotifications().get(0)).hasExtra("extra_reward_action"));
    }

    @Test
    public void reminderAlarmRemindsOfTheFirstStepNotTaken() {
        // The reminder alarm's saved intent goes to DailyReceiver, which is expected to name the
        // first setup step the user has not taken.
        LocalNotifier.schedule(app);
        Intent fired = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();

        new DailyReceiver().onReceive(app, fired);
        assertEquals("action_open_set_keyboard_screen", tapIntent(shadowOf(notificationManager).getAllNotifications().get(0))
                .getStringExtra("extra_local_notification_action"));

        // Clears the first reminder so that get(0) below reads the one posted after the keyboard
        // step is marked done.
        notificationManager.cancelAll();
        ThemeSettings.setSetKeyboardClicked(app);
        new DailyReceiver().onReceive(app, fired);
        assertEquals("action_open_set_wallpaper_screen", tapIntent(shadowOf(notificationManager).getAllNotifications().get(0))
                .getStringExtra("extra_local_notification_action"));
    }
}
