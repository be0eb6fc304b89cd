/*
 * Exercises wave notifications under Robolectric. A MockWebServer dispatcher serves the
 * notification set at /notifications.json, or a 500 while the set field is null. Every other path
 * gets a 4x4 PNG, which covers the icon and cover images. ImagePaths points the app at this
 * server. Tests drive first-time init, the daily checker and the job service, wait for background
 * work with idleUntil, then read the saved set and prefs back through WaveNotificationsHelper and
 * WaveNotificationsDailyChecker.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications;

import static com.privolor.livewallpaper.LiveWallpaperTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.my_data.MyDataActivity;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class WaveNotificationsTest {

    /**
     * One offer notification, n1, due on day 0 at 00:00 with one English text. Its icon and cover
     * paths are answered with the PNG.
     */
    private static final String OFFER = "{\"id\":\"n1\",\"day\":\"0\",\"time\":\"00:00\",\"type\":\"offer\",\"packageName\":\"com.example.app\","
            + "\"iconImage\":\"icon.png\",\"coverImage\":\"cover.png\",\"texts\":[{\"language\":\"en\",\"title\":\"Hello\",\"description\":\"World\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Not final, so a test can set it to null to make the set request fail, then restore it. The
     * set has recurrence 1 and holds only the offer.
     */
    private String set = "{\"recurrence\":1,\"notifications\":[" + OFFER + "]}";

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The dispatcher reads set at each request, so a change made by a test applies to
                // the next request.
                if ("/notifications.json".equals(request.getPath())) {
                    return set == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(set);
                }
                return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
            }
        });
        // Started before server.url is read on the next line.
        server.start();
        ImagePaths.setCdn(app, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void firstStartSchedulesTheChecksWhoseDueNotificationIsPostedAndOpensMain() throws Exception {
        assertTrue(WaveNotificationsHelper.isJustInstalled(app));
        new WaveNotificationsHelper().firstTimeInit(app);
        assertFalse(WaveNotificationsHelper.isJustInstalled(app));
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().getIntervalMs());
        assertEquals(1, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());

        // Waits for the background fetch to end in an activity start, which Robolectric records
        // but does not launch.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent invisible = shadowOf(app).getNextStartedActivity();
        assertEquals(InvisibleActivity.class.getName(), invisible.getComponent().getClassName());
        // The activity is created by hand so that its creation posts the notification.
        Robolectric.buildActivity(InvisibleActivity.class, invisible).create();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(manager).size() > 0);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("my_channel_01", notification.getChannelId());
        // The tapped notification's saved intent carries the whole WaveNotification as a
        // serializable extra.
        WaveNotification tapped = (WaveNotification) shadowOf(notification.contentIntent).getSavedIntent()
                .getSerializableExtra("extra_notification_data");
        assertEquals("n1", tapped.id);
        assertTrue(WaveNotificationsDailyChecker.getNotificationSet(app).notifications.get(0).shown);
    }

    @Test
    public void theOfferDialogEmbedsInALayout() {
        WaveNotification offer = new WaveNotification();
        offer.type = "offer";
        offer.imageFile = "cover.png";
        Bundle args = new Bundle();
        args.putSerializable("extra_notification_data", offer);
        WaveNotificationDialog dialog = new WaveNotificationDialog();
        dialog.setArguments(args);
        MyDataActivity host = Robolectric.setupActivity(MyDataActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(R.id.activity_simple_content, dialog).commitNow();
        assertEquals(host.findViewById(R.id.activity_simple_content), dialog.requireView().getParent());
    }

    @Test
    public void aFailedDownloadStaysDueAndTheJobFetchesIt() throws Exception {
        // Keeps the served set so it can be restored after the failed request.
        String served = set;
        set = null;
        new WaveNotificationsDailyChecker().check(app, true);
        // The failed fetch must leave the last update request at 0. idleUntil gives up silently
        // after its limit, so the next line asserts it again.
        idleUntil(() -> WaveNotificationsHelper.getLastUpdateRequest(app) == 0);
        assertEquals(0, WaveNotificationsHelper.getLastUpdateRequest(app));

        set = served;
        // The cast picks the JobDispatcher overload of onStartJob. Null parameters are passed, and
        // the job is expected to fetch the set that failed before.
        Robolectric.buildService(WaveNotificationsJobService.class).create().get().onStartJob((com.firebase.jobdispatcher.JobParameters) null);
        idleUntil(() -> WaveNotificationsDailyChecker.getNotificationSet(app).notifications != null);
        assertEquals("n1", WaveNotificationsDailyChecker.getNotificationSet(app).notifications.get(0).id);
        assertEquals(0, WaveNotificationsHelper.getCurrentDay(app));
    }

    @Test
    public void onlyADueSupportedUnshownNotificationOfAnActiveSetIsPicked() throws Exception {
        new WaveNotificationsDailyChecker().check(app, true);
        // The activity start shows that the set has been fetched and saved, so selection can read
        // it.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("n1", WaveNotificationsHelper.selectNextNotification(app).id);

        // Overwrites the saved set directly, so no network request is involved in these
        // selections.
        WaveNotificationsHelper.setStringPref(app, "notifications_saved", set.replace("\"offer\"", "\"unknown\""));
        assertTrue(WaveNotificationsHelper.selectNextNotification(app).isDismissed());
        WaveNotificationsHelper.setStringPref(app, "notifications_saved", set.replace("\"recurrence\":1", "\"recurrence\":0"));
        assertTrue(WaveNotificationsHelper.selectNextNotification(app).isDismissed());
        WaveNotificationsHelper.setStringPref(app, "notifications_saved", set.replace("\"id\":\"n1\"", "\"id\":\"n1\",\"shown\":true"));
        assertTrue(WaveNotificationsHelper.selectNextNotification(app).isDismissed());
    }
}
