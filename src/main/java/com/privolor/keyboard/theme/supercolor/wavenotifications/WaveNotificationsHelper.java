/*
 * Picks, builds and posts downloaded-image notifications, and keeps their schedule state in
 * multi-process preferences. firstTimeInit sets a daily alarm, runs one check and schedules a
 * one-off job. selectNextNotification looks at today's notifications whose time has passed and
 * returns the last one if it is unshown and of a supported type and action. createNotification or
 * createNotificationReactive then choose localized texts, download images through Picasso and
 * post. After each post every due notification of today is flagged shown and an analytics event is
 * sent. The static icon and cover targets and the NotificationData carrier hold the state shared
 * across the asynchronous image callbacks.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.facebook.appevents.AppEventsLogger;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.TextContent;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotificationSet;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.keyboard.theme.utils.StringUtils;

import androidx.palette.graphics.Palette;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WaveNotificationsHelper {

    /**
     * Static strong references to the Picasso targets in flight. Picasso keeps targets only
     * weakly, so without these fields a pending load could be garbage-collected and its callback
     * would never run. resetTargets clears both after a success or a failure.
     */
    private static IconTarget iconTarget;
    private static CoverTarget coverTarget;

    public static long getLastUpdateRequest(Context context)
    {
        // Zero means no request has been recorded yet. setLastUpdateRequest writes the same key.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getLong("key_pref_last_update_request", 0L);
    }

    public static WaveNotificationSet getSavedNotifications(Context context)
    {
        Gson gson = new Gson();
        // When nothing is saved, the default set is serialized and parsed back, so the result is a
        // new object built by Gson rather than WaveNotificationSet.DEFAULT itself.
        String json = getStringPref(context, "notifications_saved", gson.toJson(WaveNotificationSet.DEFAULT));
        WaveNotificationSet savedNotifications = gson.fromJson(json, WaveNotificationSet.class);
        return savedNotifications;
    }

    /**
     * Clears the shown flag on every notification of the stored set and saves it, so each one can
     * be selected again. A missing set or list returns early and leaves storage untouched.
     */
    public static void resetShownFlags(Context context) {

        WaveNotificationSet allNotifications = WaveNotificationsDailyChecker.getNotificationSet(context);
        if (allNotifications == null)
            return;
        // reset 'shown' flags

        List<WaveNotification> notifications = allNotifications.notifications;
        if (notifications == null)
            return;

        for (WaveNotification n : notifications) {
            n.shown = false;
        }

        WaveNotificationsDailyChecker.saveNotificationSet(context, allNotifications);
    }

    public static void setLastUpdateRequest(Context context, long timestamp) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putLong("key_pref_last_update_request", timestamp);
        editor.apply();
    }

    /**
     * Returns WaveNotification.NONE, never null, whenever nothing qualifies. That covers zero
     * recurrence, an iteration past the recurrence, no notifications today, none due yet, or a
     * candidate that is already shown or unsupported.
     */
    public static WaveNotification selectNextNotification(Context context) {
        WaveNotification result = WaveNotification.NONE;

        WaveNotificationSet set = getSavedNotifications(context);

        // A recurrence of 0 turns selection off completely, whatever today's list holds.
        if (set.recurrence == 0)
        {
            Log.d("WaveNotificationsHelper", "No recurrence. Skipping.");
            return result;
        }
        // Only a larger iteration stops selection; equal passes. With recurrence 3, iterations 0
        // through 3 may still show something.
        if (getIteration(context) > set.recurrence)
        {
            Log.d("WaveNotificationsHelper", "recurrence exceeded");
            return result;
        }

        ArrayList<WaveNotification> notificationsToShow =
                WaveNotificationsDailyChecker.getTodayNotifications(context);

        ArrayList<WaveNotification> notificationsToCheck = new ArrayList<>();

        if (notificationsToShow != null && notificationsToShow.size() > 0) {

            long currentNow = System.currentTimeMillis();

            // add if time is right
            for (WaveNotification n : notificationsToShow) {
                // check if now is after the time specified
                DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
                DateTime current = new DateTime(DateTimeZone.getDefault());
                // Joins today's day, month and year in the default zone with the notification's
                // own time, so time "14:30" yields today's 14:30 in milliseconds. The entry is due
                // once the current time is strictly later.
                long notificationTime = dtf.parseDateTime(current.getDayOfMonth() + "/" + current.getMonthOfYear() + "/" + current.getYear() + " " + n.time).getMillis();
                if (currentNow > notificationTime) {
                    // yes, now is after the notification time
                    notificationsToCheck.add(n);
                }
            }

            Log.d("WaveNotificationsHelper", "selectNextNotification - notificationsToShow: " + notificationsToCheck.size());
            if (notificationsToCheck.size() == 0) {
                Log.d("WaveNotificationsHelper", "selectNextNotification - nothing to show. Skipping.");
                return result;
            }

            if (notificationsToCheck.size() > 1)
            {
                Log.d("WaveNotificationsHelper", "selectNextNotification - more then one notification, showing the last one");
            }

            // Only the last due entry is tried. With due times 09:00 and 13:00 checked at 15:00,
            // the 13:00 entry is the candidate, and if it is already shown the method returns NONE
            // without falling back to 09:00.
            WaveNotification candidate = notificationsToCheck.get(notificationsToCheck.size() - 1);

            boolean isInvalidType = !WaveNotification.SUPPORTED_TYPES.contains(candidate.type);

            // The action whitelist applies only to the app_screen type. Other supported types pass
            // with any action.
            boolean isInvalidAction = "app_screen".equals(candidate.type) && !WaveNotification.SUPPORTED_ACTIONS.contains(candidate.action);

            // The checks run in order (shown, then type, then action), and the first that matches
            // decides which reason is logged.
            if (candidate.shown)
            {
                Log.d("WaveNotificationsHelper", "selectNextNotification - Already shown. Skipping.");
            } else if (isInvalidType) {
                Log.d("WaveNotificationsHelper", "selectNextNotification - Unknown type " + candidate.type + ". Skipping.");
            } else if (isInvalidAction) {
                Log.d("WaveNotificationsHelper", "selectNextNotification - Unknown action " + candidate.action + ". Skipping.");
            } else {
                Log.d("WaveNotificationsHelper", "selectNextNotification - Showing notification");
                result = candidate;
            }


        }
        else {
            Log.d("WaveNotificationsHelper", "selectNextNotification - no notifications found today");
        }


        return result;
    }


    /**
     * Any Exception from building the bundle or logging the event is caught and reported, so an
     * analytics failure does not propagate to the code that just posted the notification.
     */
    private static void sendFbEvent(Context context, String event, String action, WaveNotification n) {
        try {
            Bundle bundle = createAnalyticsBundle(action, n);
            AppEventsLogger.newLogger(context).logEvent(event, bundle);
        } catch (Exception e) {
            Log.e("WaveNotificationsHelper", "sendFbEvent", e);
            ErrorLogger.logException(e);
        }
    }

    public static void setCurrentDay(int currentDay, Context context) {
        setIntPref(context, "current_day", currentDay);
    }

    public static void setIteration(int iteration, Context context) {
        setIntPref(context, "iteration", iteration);
    }

    /**
     * Sets a repeating RTC alarm at 10:00:00 of the current day, one day apart, that broadcasts to
     * WaveNotificationsDailyChecker, then runs one check at once. RTC alarms do not wake a
     * sleeping device; a missed alarm is delivered when the device next wakes.
     */
    private void setDailyChecker(Context context)
    {
        Log.d("WaveNotificationsHelper", "setDailyChecker");
        Calendar calendar = Calendar.getInstance();
        // Milliseconds keep their current value. If 10:00 has already passed today, the trigger
        // time is in the past and AlarmManager fires the alarm right away.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Intent intentAlarm = new Intent(context, WaveNotificationsDailyChecker.class);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling
        // this again replaces the existing alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 258, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        // set the alarm manager
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);

        new WaveNotificationsDailyChecker().check(context, false);
    }

    /**
     * Schedules a one-off run of WaveNotificationsJobService inside the service's execution
     * window. setReplaceCurrent makes a later call with the same tag replace the pending job, and
     * failed runs retry with exponential backoff.
     */
    private void scheduleJob(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job.Builder builder = dispatcher.newJobBuilder();

        builder.setService(WaveNotificationsJobService.class)
                .setTag("WaveNotificationsJobService")
                .setRecurring(false)
                .setLifetime(2)
                .setTrigger(Trigger.executionWindow(WaveNotificationsJobService.WINDOW_START, WaveNotificationsJobService.WINDOW_END))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(2)
        ;

        dispatcher.schedule(builder.build());
    }

    /**
     * Posts the notification assembled by createNotificationReactive, using two custom RemoteViews
     * layouts on the wave_announcements channel. If no content intent is created, it returns
     * before posting, marking or logging anything.
     */
    private static void showNotificationFromData(NotificationData data) {

        Context context = data.context;
        WaveNotification notification = data.notification;

        PendingIntent pendingIntent = createContentIntent(context, notification);
        if (pendingIntent == null) return;

        // Create notification manager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        String notificationChannelId = "wave_announcements";
        String channelName = context.getString(R.string.wave_notifications_channel_name);

        // Channels exist only from Android O on. Creating a channel whose id already exists does
        // not reset the user's settings for it, so running this before every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    notificationChannelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        RemoteViews smallLayout = new RemoteViews(
                context.getPackageName(), R.layout.custom_notification_teal);

        smallLayout.setTextViewText(R.id.title, data.title);
        // The secondary title line is blanked in both layouts, so only title and text show.
        smallLayout.setTextViewText(R.id.title2, "");
        smallLayout.setTextViewText(R.id.text, data.subtitle);

        RemoteViews largeLayout = new RemoteViews(
                context.getPackageName(), R.layout.custom_notification_teal_big);

        largeLayout.setTextViewText(R.id.title, data.title);
        largeLayout.setTextViewText(R.id.title2, "");
        largeLayout.setTextViewText(R.id.text, data.subtitle);
        // Only the expanded layout carries an image. It is the cover image that
        // createNotificationReactive stored as largeIconBitmap.
        largeLayout.setImageViewBitmap(R.id.notif_wave_big_image, data.largeIconBitmap);

        // Create notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, notificationChannelId);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_default);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContent(smallLayout);
        notificationBuilder.setCustomBigContentView(largeLayout);

        // The fixed id 2 makes each post from this method replace the previous one.
        // showNotification posts under ids 1 and 0, so those can stay on screen alongside it.
        notificationManager.notify(2, notificationBuilder.build());

        // Marking happens only after a successful notify call, so an exception while building
        // leaves today's flags unchanged.
        markShownNotifications(context);

        sendFbEvent(context, "Notification", "show", notification);
    }

    /**
     * Style 1 shows the notification_small_1 custom layout and uses none of the texts or bitmaps
     * passed in. Style 2 shows a big-picture notification with title, description, icon and cover.
     * The channel is created on O and later before either style is built.
     */
    public static void showNotification(Context context, WaveNotification notification, int style, String title, String description,
                                        Bitmap iconBitmap, Bitmap bigPicture) {

        PendingIntent pendingIntent = createContentIntent(context, notification);
        if (pendingIntent == null) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        String channelName = context.getString(R.string.wave_notifications_channel_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "my_channel_01", channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);

            if (style == 1) {

                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_small_1);

                // This builder has no channel until setChannelId below; on O and later a
                // notification without a channel is not displayed.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_default);
                notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                notificationBuilder.setCustomContentView(contentView);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setChannelId("my_channel_01");

                notificationManager.notify(1, notificationBuilder.build());
            } else if (style == 2) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(description);
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_default);
                notificationBuilder.setLargeIcon(iconBitmap);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bigPicture));

                notificationBuilder.setContentIntent(pendingIntent);

                notificationBuilder.setChannelId("my_channel_01");

                notificationManager.notify(1, notificationBuilder.build());
            }
        } else {
            // Below O, channel ids are ignored by the system. Style 2 here posts under id 0 while
            // every other branch of this method uses id 1, so the two can be shown at once.
            if (style == 1) {

                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_small_1);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_default);
                notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                notificationBuilder.setCustomContentView(contentView);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setChannelId("my_channel_01");

                notificationManager.notify(1, notificationBuilder.build());
            } else if (style == 2) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "msg");
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(description);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_default);
                notificationBuilder.setLargeIcon(iconBitmap);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bigPicture));
                notificationManager.notify(0, notificationBuilder.build());
            }
        }

        // Reached even when the style matched no branch, after createContentIntent returned
        // non-null.
        markShownNotifications(context);

        sendFbEvent(context, "Notification", "show", notification);
    }

    /**
     * Package-visible entry that lets the targets drop the static references once their load
     * finishes or fails.
     */
    static void resetTargets() {
        clearTargets();
    }

    private static void clearTargets() {
        if (iconTarget != null) {
            iconTarget = null;
        }
        if (coverTarget != null) {
            coverTarget = null;
        }
    }

    /**
     * Resolves localized texts, then starts the chained Picasso loads: IconTarget fetches
     * iconImage, then CoverTarget fetches coverImage and calls showNotification. Each call
     * replaces iconTarget, so these fields hold only the latest chain. Only this path passes style
     * through to posting.
     */
    public static void createNotification(Context context, WaveNotification notification, int style)
    {
        Log.d("WaveNotificationsHelper", "createNotif");

        String locale = Locale.getDefault().getLanguage();
        String title = "";
        String description = "";
        for (TextContent textContent : notification.texts)
        {
            // Locale.getLanguage gives a language code such as "de", which must equal the text
            // entry's language exactly; region variants are not considered.
            if (locale.equals(textContent.getLanguage()))
            {
                title = textContent.getTitle();
                description = textContent.getDescription();
                break;
            }
        }

        // The English fallback runs whenever the title is still empty, even when a localized entry
        // matched with only a description. In that case an en entry overwrites both fields; with
        // no en entry, the localized description is kept.
        if (StringUtils.isEmpty(title)) {

            // use 'en' by default
            for (TextContent textContent : notification.texts)
            {
                if ("en".equals(textContent.getLanguage()))
                {
                    title = textContent.getTitle();
                    description = textContent.getDescription();
                    break;
                }
            }
        }

        // Skips only when both texts are empty, so an entry with just a description still posts.
        // The saved set's JSON goes to the error log along with the skip.
        if (StringUtils.isEmpty(title)  && StringUtils.isEmpty(description) )
        {
            Log.w("WaveNotificationsHelper", "createNotif - empty title & subtitle. Skipping.");

            ErrorLogger.log("WaveNotificationsHelper", getStringPref(
                    context, "notifications_saved", new Gson().toJson(new WaveNotificationSet()))
            );

            return;
        }

        // Only exceptions raised while starting the load are caught here. Download failures arrive
        // later in the target's onBitmapFailed.
        try {
            NotificationData data = new NotificationData();
            data.context = context;
            data.notification = notification;
            data.title = title;
            data.subtitle = description;
            data.style = style;

            iconTarget = new IconTarget(data);

            Picasso.get()
                    .load(ImagePaths.getBaseUrl(context) + "images/" + notification.iconImage)
                    .into(iconTarget);
        } catch (Exception e) {
            Log.e("WaveNotificationsHelper", "createNotif", e);
        }
    }

    /**
     * Palette generation runs synchronously on whichever thread subscribes. Any Throwable is
     * passed to onError instead of escaping the emitter.
     */
    private static Single<Palette> toIconSingle(
            Bitmap icon) {
        return Single.create(emitter -> {
            try {
                if (emitter.isDisposed()) {
                    return;
                }
                emitter.onSuccess(Palette.from(icon).generate());
            } catch (Throwable throwable) {
                emitter.onError(throwable);
            }
        });
    }

    /**
     * Picasso's blocking get() throws when called on the main thread, so this Single has to be
     * subscribed on a background scheduler. An already disposed emitter skips the download.
     */
    private static Single<Bitmap> loadBitmap(final Picasso picasso,
                                        final String url) {
        return Single.create(emitter -> {
            try {
                if (emitter.isDisposed()) {
                    return;
                }

                emitter.onSuccess(picasso.load(url).get());
            } catch (Throwable throwable) {
                emitter.onError(throwable);
            }
        });
    }

    /**
     * Resolves texts the same way as createNotification but posts through
     * showNotificationFromData, which has one fixed layout and ignores style. It loads coverImage,
     * then backgroundImage, derives a Palette from the background, and posts on the main thread.
     */
    public static void createNotificationReactive(Context context, WaveNotification notification)
    {
        Log.d("WaveNotificationsHelper", "createNotif");

        String locale = Locale.getDefault().getLanguage();
        String title = "";
        String description = "";
        for (TextContent textContent : notification.texts)
        {
            if (locale.equals(textContent.getLanguage()))
            {
                title = textContent.getTitle();
                description = textContent.getDescription();
                break;
            }
        }

        if (StringUtils.isEmpty(title)) {

            // use 'en' by default
            for (TextContent textContent : notification.texts)
            {
                if ("en".equals(textContent.getLanguage()))
                {
                    title = textContent.getTitle();
                    description = textContent.getDescription();
                    break;
                }
            }
        }

        if (StringUtils.isEmpty(title)  && StringUtils.isEmpty(description) )
        {
            Log.w("WaveNotificationsHelper", "createNotif - empty title & subtitle. Skipping.");

            ErrorLogger.log("WaveNotificationsHelper", getStringPref(
                    context, "notifications_saved", new Gson().toJson(new WaveNotificationSet()))
            );

            return;
        }

        NotificationData data = new NotificationData();
        data.context = context;
        data.notification = notification;
        data.title = title;
        data.subtitle = description;

        Picasso picasso = Picasso.get();
        CompositeDisposable disposables = new CompositeDisposable();
        // load both images, then build the color data from the second one
        disposables.add(Single.zip(
                loadBitmap(picasso, ImagePaths.getBaseUrl(context) + "images/" +
                                notification.coverImage),
                loadBitmap(picasso, ImagePaths.getBaseUrl(context) + "images/" +
                                notification.backgroundImage),
                (bitmap, bitmap2) -> {
                    // The cover becomes largeIconBitmap, which showNotificationFromData puts in
                    // the expanded layout. The background becomes coverBitmap, which feeds only
                    // the palette step.
                    data.largeIconBitmap = bitmap;
                    data.coverBitmap = bitmap2;
                    return data;
                })
                .subscribeOn(Schedulers.io())
                .flatMap(loadedData -> toIconSingle(data.coverBitmap).observeOn(Schedulers.computation()).map(palette -> {
                    data.bitmapHolder = palette;
                    return data;
                })).observeOn(AndroidSchedulers.mainThread())
                .subscribe(notificationData -> {
                    showNotificationFromData(notificationData);

                    // The CompositeDisposable is local to this call and is disposed only after a
                    // successful post. On error the chain just logs.
                    disposables.dispose();
                }, throwable -> Log.e("WaveNotificationsHelper", "createNotifReactive", throwable)));
    }

    public static int getCurrentDay(Context context) {
        return getIntPref(context, "current_day", 0);
    }

    /**
     * Defaults to 0 until setIteration stores a value; selectNextNotification compares it with the
     * set's recurrence.
     */
    public static int getIteration(Context context) {
        return getIntPref(context, "iteration", 0);
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    /**
     * Builds the tap action that opens Main with the notification as an extra. The fixed request
     * code 654654 with FLAG_UPDATE_CURRENT means all posted notifications share one PendingIntent
     * whose extras are replaced by the latest call. A tap on any of them delivers the most recent
     * notification's data.
     */
    private static PendingIntent createContentIntent(Context context, WaveNotification notification) {
        Intent mainActivityIntent = new Intent(context, Main.class);
        mainActivityIntent.putExtra("extra_notification_data", notification);
        // CLEAR_TASK together with NEW_TASK clears the task's existing activities before Main
        // starts.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return PendingIntent.getActivity(context, 654654, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * An absent key counts as just installed. The result stays true until firstTimeInit stores
     * "no".
     */
    public static boolean isJustInstalled(Context context) {
        String checked = getStringPref(context, "just_installed_verification_notifs", "yes");
        if ("yes".equals(checked)) {
            return true;
        }
        return false;
    }

    /**
     * Flags as shown every notification of today whose time has passed, not only the one just
     * posted, so earlier due entries that selection skipped are retired too. Matching is by id
     * across the whole stored set, so duplicate ids are all flagged.
     */
    private static void markShownNotifications(Context context) {

        long currentNow = System.currentTimeMillis();

        ArrayList<WaveNotification> notificationsToShow =
                WaveNotificationsDailyChecker.getTodayNotifications(context);

        ArrayList<WaveNotification> notificationsToCheck = new ArrayList<>();

        // add if time is right
        for (WaveNotification n : notificationsToShow) {
            // check if now is after the time specified
            DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
            DateTime current = new DateTime(DateTimeZone.getDefault());
            long notificationTime = dtf.parseDateTime(current.getDayOfMonth() + "/" + current.getMonthOfYear() + "/" + current.getYear() + " " + n.time).getMillis();
            if (currentNow > notificationTime) {
                // yes, now is after the notification time
                notificationsToCheck.add(n);
            }
        }

        // The full stored set is loaded, because it is what saveNotificationSet writes back. Flags
        // set on today's list alone would not be the ones saved.
        WaveNotificationSet allNotifications = WaveNotificationsDailyChecker.getNotificationSet(context);

        // set 'shown' flags
        for (WaveNotification n1 : notificationsToCheck)
        {
            String id = n1.id;
            List<WaveNotification> notifications = allNotifications.notifications;
            for (WaveNotification n : notifications)
            {
                if (n.id.equals(id))
                {
                    n.shown = true;
                }
            }
        }

        WaveNotificationsDailyChecker.saveNotificationSet(context, allNotifications);
    }

    /**
     * Bundle keys sent with each analytics event. The notification's action goes under the key
     * shortname, and its title comes from getTitle.
     */
    public static Bundle createAnalyticsBundle(String action, WaveNotification notification) {

        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("type", notification.type);
        bundle.putString("day", notification.day);
        bundle.putString("time", notification.time);
        bundle.putString("title", notification.getTitle());
        bundle.putString("shortname", notification.action);

        return bundle;
    }


    /**
     * An instance method, unlike most members here. It sets the daily alarm, which also runs one
     * check immediately, then stores "no" so isJustInstalled turns false, and finally schedules
     * the one-off job.
     */
    public void firstTimeInit(Context context)
    {
        Log.d("WaveNotificationsHelper", "firstTimeInit");
        setDailyChecker(context);
        setStringPref(context, "just_installed_verification_notifs", "no");
        scheduleJob(context);
    }

    /**
     * Writes with commit, which blocks until the value is stored. setLastUpdateRequest uses apply
     * instead.
     */
    public static void setIntPref(Context context, String key, int value) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setStringPref(Context context, String key, String value) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A mutable carrier passed between the asynchronous image stages; each stage fills in its
     * fields before posting. style is read only on the Picasso path, and bitmapHolder is set only
     * on the reactive path. largeIconBitmap holds the cover image on both paths.
     */
    static class NotificationData
    {
        Context context;
        WaveNotification notification;
        int style;
        String title;
        String subtitle;

        Bitmap iconBitmap;
        Bitmap largeIconBitmap;
        Bitmap coverBitmap;
        Palette bitmapHolder;

        /**
         * The private constructor limits creation to the enclosing helper.
         */
        private NotificationData() {}
    }

    /**
     * Second stage of the Picasso chain. It receives the cover image and posts through
     * showNotification, reusing the icon bitmap stored by IconTarget.
     */
    private static class CoverTarget implements Target {

        private NotificationData data;

        public CoverTarget(NotificationData data) {
            this.data = data;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            Log.d("WaveNotificationsHelper", "onBitmapFailed - icon");
            // Clearing the targets on failure ends the chain: nothing is posted, nothing is marked
            // shown and no event is sent.
            WaveNotificationsHelper.resetTargets();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.d("WaveNotificationsHelper", "onBitmapLoaded - cover");
            NotificationData n = data;
            n.largeIconBitmap = bitmap;

            // Only styles 1 and 2 produce a visible notification; any other value builds nothing
            // but still marks today's due notifications as shown and sends the show event.
            WaveNotificationsHelper.showNotification(n.context, n.notification, n.style, n.title, n.subtitle,
                    n.iconBitmap, bitmap);

            // Cleared after posting, so the finished chain's data and bitmaps can be released.
            WaveNotificationsHelper.resetTargets();

        }

    }

    /**
     * First stage of the Picasso chain. It stores the downloaded iconImage, then requests the
     * cover through a new CoverTarget.
     */
    private static class IconTarget implements Target {
        private NotificationData data;

        IconTarget(NotificationData data) {
            this.data = data;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            Log.d("WaveNotificationsHelper", "onBitmapFailed - cover");
            // A failed icon download stops the chain before the cover is requested.
            WaveNotificationsHelper.resetTargets();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.d("WaveNotificationsHelper", "onBitmapLoaded - icon");
            NotificationData n = data;
            n.iconBitmap = bitmap;
            // Assigned to the static field before loading starts, so the target has a strong
            // reference while Picasso holds only its weak one.
            coverTarget = new CoverTarget(n);

            // the icon is loaded first, then the cover image
            Picasso.get()
                    .load(ImagePaths.getBaseUrl(data.context) + "images/" +
                            data.notification.coverImage)
                    .into(coverTarget);
        }

    }
}
