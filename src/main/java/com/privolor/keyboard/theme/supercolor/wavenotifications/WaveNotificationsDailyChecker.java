/*
 * When a new day or a forced update applies, a check may advance the day counter and records the
 * request time. It then fetches the set asynchronously with OkHttp, saves it as JSON and shows the
 * due notification from the callback; otherwise it only shows. Showing starts InvisibleActivity
 * with FLAG_ACTIVITY_NEW_TASK, which starting an activity from a non-activity context requires.
 * The day counter, iteration, request time and set are read and written through
 * WaveNotificationsHelper.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotificationSet;
import com.privolor.keyboard.theme.utils.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Woken once a day: moves the cycle to the next day, downloads the notification set from the
 * content server (base URL + notifications.json) and shows the notification that is due. The set
 * is kept where WaveNotificationsHelper reads it ("notifications_saved").
 */
public class WaveNotificationsDailyChecker extends BroadcastReceiver {

    private static final String TAG = "CustomNotifDailyChecker";
    private static final String KEY_SET = "notifications_saved";

    public static WaveNotificationSet getNotificationSet(Context context) {
        return WaveNotificationsHelper.getSavedNotifications(context);
    }

    public static void saveNotificationSet(Context context, WaveNotificationSet set) {
        WaveNotificationsHelper.setStringPref(context, KEY_SET, new Gson().toJson(set));
    }

    /**
     * The notifications of the cycle's current day.
     */
    public static ArrayList<WaveNotification> getTodayNotifications(Context context) {
        ArrayList<WaveNotification> today = new ArrayList<>();
        WaveNotificationSet set = getNotificationSet(context);
        // Days are compared as strings, so a notification's day must be the plain decimal form:
        // day 3 matches "3" but not "03".
        String day = String.valueOf(WaveNotificationsHelper.getCurrentDay(context));
        // A set whose notifications list is null gives an empty result rather than failing.
        if (set.notifications != null) {
            for (WaveNotification notification : set.notifications) {
                if (day.equals(notification.day)) {
                    today.add(notification);
                }
            }
        }
        return today;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        check(context, intent.getBooleanExtra("extra_force_update", false));
    }

    /**
     * On a new day the cycle moves on and the set is downloaded again; a forced update downloads
     * it at once. A failed download stays due (no request time), so the next check fetches it
     * without moving the cycle again. Either way, the due notification is shown.
     */
    public void check(Context context, boolean forceUpdate) {
        long now = System.currentTimeMillis();
        long lastUpdate = WaveNotificationsHelper.getLastUpdateRequest(context);
        // Also true when the stored request time is 0, so the first check and any check after a
        // failed download fetch the set.
        boolean newDay = now - lastUpdate >= AlarmManager.INTERVAL_DAY;
        Log.d(TAG, "check - force: " + forceUpdate + ", new day: " + newDay);
        if (!forceUpdate && !newDay) {
            showNext(context);
            return;
        }
        // A stored time of 0, from a first run or a failure, skips nextDay. That way a retry does
        // not advance the cycle a second time.
        if (lastUpdate > 0 && newDay) {
            nextDay(context);
        }
        // Written before the download starts, so another check within the day sees no new day
        // while this request is in flight.
        WaveNotificationsHelper.setLastUpdateRequest(context, now);
        Request request = new Request.Builder().url(ImagePaths.getBaseUrl(context) + "notifications.json").build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "download failed: " + e);
                WaveNotificationsHelper.setLastUpdateRequest(context, 0);
                showNext(context);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // The body is read whole and parsed. A read or parse error lands in the
                        // catch, which resets the request time just as a failed HTTP status does.
                        saveNotificationSet(context, new Gson().fromJson(response.body().string(), WaveNotificationSet.class));
                        Log.d(TAG, "notifications saved");
                    } else {
                        WaveNotificationsHelper.setLastUpdateRequest(context, 0);
                    }
                } catch (Exception e) {
                    WaveNotificationsHelper.setLastUpdateRequest(context, 0);
                    ErrorLogger.logException(e);
                } finally {
                    response.close();
                }
                // Runs whatever the outcome, with whichever set is now saved, new or old.
                showNext(context);
            }
        });
    }

    // after the set's last day the cycle starts again, one iteration further
    private static void nextDay(Context context) {
        // Example: saved days up to 5 and current day 5 give 6 > 5, so the day resets to 0 and the
        // iteration grows by one. Days that are not integers are logged and ignored. With no
        // notifications, lastDay stays 0 and every advance resets the day.
        int day = WaveNotificationsHelper.getCurrentDay(context) + 1;
        int lastDay = 0;
        WaveNotificationSet set = getNotificationSet(context);
        if (set.notifications != null) {
            for (WaveNotification notification : set.notifications) {
                try {
                    lastDay = Math.max(lastDay, Integer.parseInt(notification.day));
                } catch (NumberFormatException e) {
                    Log.d(TAG, "day " + notification.day);
                }
            }
        }
        if (day > lastDay) {
            day = 0;
            WaveNotificationsHelper.setIteration(WaveNotificationsHelper.getIteration(context) + 1, context);
        }
        WaveNotificationsHelper.setCurrentDay(day, context);
    }

    private static void showNext(Context context) {
        WaveNotification notification = WaveNotificationsHelper.selectNextNotification(context);
        // A notification with no id, such as NONE, means nothing is due, so no activity is
        // started.
        if (notification.isDismissed()) {
            return;
        }
        context.startActivity(new Intent(context, InvisibleActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("extra_notification_data", notification));
    }
}
