/*
 * schedule arms one alarm that broadcasts ACTION_REMIND to DailyReceiver. Each show method builds
 * a launcher intent carrying its own extra and hands it to notify. notify makes sure the channels
 * exist and posts an auto-cancelling notification under a fixed id. Posting the same kind again
 * replaces the earlier one, since its id is reused.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.privolor.keyboard.theme.receiver.DailyReceiver;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

import java.util.concurrent.TimeUnit;

import core.common.utils.notifications.AndroidChannelCreator;

/**
 * The app's own reminders. Each is posted on the reminders channel, and its tap opens the
 * launcher with the extra that Main reads.
 */
public class LocalNotifier {

    public static final String ACTION_REMIND = "com.privolor.keyboard.theme.action.LOCAL_REMINDER";

    private static final String EXTRA_LOCAL_NOTIFICATION_ACTION = "extra_local_notification_action";
    private static final String EXTRA_REWARD_ACTION = "extra_reward_action";

    /**
     * Distinct values keep the four kinds apart, so one kind never replaces another's notification
     * or tap intent.
     */
    private static final int ID_UPDATE_KEYBOARD = 101;
    private static final int ID_REWARD = 102;
    private static final int ID_FORGOT_APPLY_KEYBOARD = 103;
    private static final int ID_FORGOT_APPLY_WALLPAPER = 104;

    /**
     * Sets the reminder alarm a day ahead; each call moves it, so it fires a day after the last
     * visit of the main screen.
     */
    public static void schedule(Context context) {
        Intent intent = new Intent(context, DailyReceiver.class).setAction(ACTION_REMIND);
        // The same intent with request code 0 matches the existing PendingIntent, which
        // FLAG_UPDATE_CURRENT reuses. AlarmManager.set with an equal PendingIntent replaces the
        // earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake the device; it is delivered once the device is awake after
        // the time has passed.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1), pendingIntent);
    }

    public static void showUpdateKeyboardNotification(Context context, String action) {
        // The action string is passed through for Main to act on, while the reward reminder sends
        // a boolean extra instead.
        notify(context, ID_UPDATE_KEYBOARD, R.string.notification_update_keyboard_title, R.string.notification_update_keyboard_text,
                openMain(context).putExtra(EXTRA_LOCAL_NOTIFICATION_ACTION, action));
    }

    public static void showRewardNotification(Context context) {
        notify(context, ID_REWARD, R.string.notification_reward_title, R.string.notification_reward_text,
                openMain(context).putExtra(EXTRA_REWARD_ACTION, true));
    }

    public static void showForgotApplyKeyboardNotification(Context context, String action) {
        notify(context, ID_FORGOT_APPLY_KEYBOARD, R.string.notification_forgot_keyboard_title, R.string.notification_forgot_keyboard_text,
                openMain(context).putExtra(EXTRA_LOCAL_NOTIFICATION_ACTION, action));
    }

    public static void showForgotApplyWallpaperNotification(Context context, String action) {
        notify(context, ID_FORGOT_APPLY_WALLPAPER, R.string.notification_forgot_wallpaper_title, R.string.notification_forgot_wallpaper_text,
                openMain(context).putExtra(EXTRA_LOCAL_NOTIFICATION_ACTION, action));
    }

    private static Intent openMain(Context context) {
        // CLEAR_TOP removes activities above an existing instance of the launcher activity, and
        // NEW_TASK allows starting it from a non-activity context.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private static void notify(Context context, int id, int titleRes, int textRes, Intent tapIntent) {
        // Called before every post so the reminders channel exists before the builder names it. On
        // Android 8 and later, a notification on a missing channel is not shown.
        AndroidChannelCreator.createChannels(context);
        // The id is the request code too, so each notification keeps its own extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AndroidChannelCreator.CHANNEL_REMINDERS)
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(context.getString(titleRes))
                .setContentText(context.getString(textRes))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
