/*
 * Tests the call-screen feature under Robolectric: the settings switch, the phone-call service
 * that reacts to telephony call states, the ringing overlay that plays stored animation frames,
 * the activation fragment, the video preview fragment and the frame downloader. Each test either
 * writes frames to disk or points the CDN setting at a MockWebServer. It then drives call states
 * through the shadow TelephonyManager and inspects the overlay windows recorded by the shadow
 * window manager. After every state change the main looper is idled, so listeners and posted work
 * have run before anything is asserted.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import static com.privolor.livewallpaper.LiveWallpaperTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.helper.AnimationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Grants overlay permission before every test so the service can add its overlay window;
        // the permission test turns it off again itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Encodes a blank 4x4 ARGB bitmap as PNG, so frame files and server bodies decode as real
     * images; PNG is lossless, so the quality argument of 100 has no effect.
     */
    private static byte[] framePng() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes one file per frame, frame_0.png up to frame_(FRAME_COUNT-1).png, into
     * callerThemes/<theme> under the app directory, which is where the ringing screen plays from,
     * as the frame-count test shows.
     */
    private void storeFrames(String theme) throws Exception {
        File dir = AppDiskManagerBase.getAppsDir(app, "callerThemes/" + theme);
        // mkdirs leaves an existing directory as it is, so seeding the same theme twice still
        // works.
        dir.mkdirs();
        for (int i = 0; i < AnimationDownloader.FRAME_COUNT; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "frame_" + i + ".png"))) {
                out.write(framePng());
            }
        }
    }

    private ServiceController<PhoneCallService> startService() {
        // Building the service with the listener action and then calling create and startCommand
        // (flags 0, start id 1) runs onCreate and onStartCommand in the same order as a real
        // start.
        Intent intent = new Intent(app, PhoneCallService.class).setAction("com.privolor.action.START_PHONE_LISTENER");
        return Robolectric.buildService(PhoneCallService.class, intent).create().startCommand(0, 1);
    }

    private void callState(int state) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow passes the new state and an incoming number to registered listeners; idling
        // the main looper lets callbacks posted there run before the caller asserts.
        shadowOf(telephony).setCallState(state, "5550100");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View overlay() {
        // Returns the first added window whose hierarchy holds the animation view, which is the
        // call overlay, or null if there is none; a missing overlay therefore fails the caller's
        // assertion with a NullPointerException.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.animation) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void settingsScreenSwitchIsWhatTheServiceReads() throws Exception {
        storeFrames(CallScreenSettings.DEFAULT_THEME);
        CallScreenAnimationsSettingsActivity screen =
                Robolectric.buildActivity(CallScreenAnimationsSettingsActivity.class).setup().get();
        SwitchCompat enable = screen.findViewById(R.id.switchEnableCallScreen);

        enable.setChecked(true);
        startService();
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(View.VISIBLE, overlay().getVisibility());
        // Ends the first call before the switch changes, so the second ring starts from idle.
        callState(TelephonyManager.CALL_STATE_IDLE);

        enable.setChecked(false);
        callState(TelephonyManager.CALL_STATE_RINGING);
        // overlay() still finds the view here, so turning the setting off hides the overlay window
        // but leaves it attached.
        assertEquals(View.GONE, overlay().getVisibility());
    }

    @Test
    public void aGrantedOverlayRequestTurnsTheCallScreenOnOnceAndTheUsersOffStays() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<CallScreenAnimationsSettingsActivity> controller =
                Robolectric.buildActivity(CallScreenAnimationsSettingsActivity.class).setup();
        SwitchCompat enable = controller.get().findViewById(R.id.switchEnableCallScreen);
        enable.setChecked(true);
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        // The resume after the grant turns the setting on.
        assertTrue(CallScreenSettings.isCallScreenEnabled(app));

        enable.setChecked(false);
        // A second resume after the user unchecks the switch must not act on the old grant again,
        // so both the stored setting and the switch stay off.
        controller.pause().resume();
        assertFalse(CallScreenSettings.isCallScreenEnabled(app));
        assertFalse(enable.isChecked());
    }

    @Test
    public void ringingScreenPlaysTheFramesThatAreThere() throws Exception {
        storeFrames(CallScreenSettings.DEFAULT_THEME);
        // Removing one stored frame means the animation must hold one frame fewer than
        // FRAME_COUNT; a missing file is skipped rather than failing the whole animation.
        new File(AppDiskManagerBase.getAppsDir(app, "callerThemes/" + CallScreenSettings.DEFAULT_THEME), "frame_5.png").delete();
        // Starting the ringing activity alone, without the service, also adds an overlay window
        // that overlay() can find.
        Robolectric.buildActivity(RingingExperience.class).setup();
        assertEquals(AnimationDownloader.FRAME_COUNT - 1,
                ((AnimationDrawable) overlay().findViewById(R.id.animation).getBackground()).getNumberOfFrames());
    }

    @Test
    public void ringingShowsTheOverlayOffHookHidesItIdleOpensTheAfterCallScreen() throws Exception {
        storeFrames(CallScreenSettings.DEFAULT_THEME);
        CallScreenSettings.setCallScreenEnabled(app, true);
        CallScreenSettings.setAfterCallEnabled(app, true);
        startService();

        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(View.VISIBLE, overlay().getVisibility());

        // Going off hook hides the overlay but leaves it in place, as the GONE check on a found
        // view shows.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(View.GONE, overlay().getVisibility());

        callState(TelephonyManager.CALL_STATE_IDLE);
        // getNextStartedActivity hands back the oldest start request not yet read, which is the
        // after-call dialog because after-call was enabled above.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CallEndDialog.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void moreCallScreensOffersTheLiveWallpaperAppWithTheVideoTheServerServes() throws Exception {
        MockWebServer server = new MockWebServer();
        // Serves only the promo video path and answers 404 to every other path, so a wrong URL
        // shows up as a missing frame state instead of a silent pass.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "/videos/callerthemespromo.mp4".equals(request.getPath())
                        ? new MockResponse().setBody("video") : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The CDN setting is the base URL from which the dialog's player builds the video path, so
        // pointing it at the mock server sends the request there.
        ImagePaths.setCdn(app, server.url("/").toString());
        CallScreenAnimationsSettingsActivity screen =
                Robolectric.buildActivity(CallScreenAnimationsSettingsActivity.class).setup().get();
        screen.findViewById(R.id.buttonMoreCSA).performClick();
        // The more button shows the dialog through a fragment transaction; idling runs it so both
        // fragments can be looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();

        DownloadLiveWallpaperCSADialog dialog = (DownloadLiveWallpaperCSADialog)
                screen.getSupportFragmentManager().findFragmentByTag("DownloadLWCSADialog");
        ExoPlayerFragment player = (ExoPlayerFragment)
                dialog.getChildFragmentManager().findFragmentByTag("ExoPlayerFragment");
        TestObserver<ExoPlayerFragment.State> states = player.getStateObservable().test();
        // Polls with the main looper idled until at least one state has arrived; assertValue then
        // requires exactly one state, the first rendered frame.
        idleUntil(() -> states.valueCount() > 0);
        states.assertValue(ExoPlayerFragment.State.RENDERED_FIRST_FRAME);
        // Waits at most five seconds for the recorded request, so a player that never fetched the
        // video fails here rather than hanging.
        assertEquals("/videos/callerthemespromo.mp4", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        server.shutdown();

        // The call-to-action button must open a view intent whose data ends with the package query
        // for the live wallpaper app.
        dialog.getView().findViewById(R.id.dialog_download_lw_cta).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + com.privolor.keyboard.theme.utils.Constants.LIVE_WALLPAPER_PACKAGE));
    }

    @Test
    public void activationTurnsOnTheDefaultCallScreen() {
        // With both phone permissions granted up front, clicking next goes straight to enabling
        // the feature without asking for permissions.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_CALL_LOG);
        androidx.fragment.app.FragmentActivity host =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        CallerActivationFragment activation = new CallerActivationFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the click below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, activation).commitNow();

        activation.getView().findViewById(R.id.caller_activation_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(CallScreenSettings.isCallScreenEnabled(app));
        assertTrue(CallScreenSettings.isAfterCallEnabled(app));
        assertEquals(CallScreenSettings.DEFAULT_THEME, CallScreenSettings.getThemeName(app));
        // After activation the fragment removes itself, and no video player fragment is left
        // registered in the host's manager.
        assertFalse(activation.isAdded());
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("ExoPlayerFragment"));
    }

    @Test
    public void videoPreviewFallsBackToItsImageOffline() {
        // A null active network makes the device look offline to the player fragment.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ExoPlayerFragment player = ExoPlayerFragment.newInstance("http://localhost/video.mp4", "phone_movie_preview");
        androidx.fragment.app.FragmentActivity host =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        // Subscribes before the fragment is added, so any state emitted while it attaches is
        // observed; offline, the only state must be the preview image.
        TestObserver<ExoPlayerFragment.State> states = player.getStateObservable().test();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        states.assertValue(ExoPlayerFragment.State.PREVIEW_IMAGE);
    }

    @Test
    public void downloaderStoresTheFramesTheServerServes() throws Exception {
        MockWebServer server = new MockWebServer();
        byte[] png = framePng();
        // MockWebServer serves queued responses in order, one per request, so FRAME_COUNT copies
        // of the same PNG answer every frame request whatever its path.
        for (int i = 0; i < AnimationDownloader.FRAME_COUNT; i++) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        }
        server.start();
        ImagePaths.setCdn(app, server.url("/").toString());
        // Nothing is on disk for this theme yet, so the check must be false before the download.
        assertFalse(AnimationDownloader.isDownloaded(app, "neon"));

        TestObserver<AnimationHelper> states = AnimationDownloader.download(app, "neon").test();
        // Polls up to 300 times with 10 ms sleeps, about 3 s in all, idling the main looper each
        // time so results delivered there reach the observer.
        for (int i = 0; i < 300 && !states.isTerminated(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Only the last emitted helper has to report completion; earlier values may be partial
        // progress.
        assertTrue(states.values().get(states.valueCount() - 1).isComplete());
        // The last of the recorded requests must be the final frame under the lowercase
        // callerthemes/<theme> path.
        assertEquals("/callerthemes/neon/frame_47.png", lastPath(server));
        assertTrue(AnimationDownloader.isDownloaded(app, "neon"));
        server.shutdown();
    }

    /**
     * Takes exactly FRAME_COUNT recorded requests in arrival order and returns the last path;
     * takeRequest has no timeout here, so it blocks if fewer requests were made.
     */
    private static String lastPath(MockWebServer server) throws InterruptedException {
        String path = null;
        for (int i = 0; i < AnimationDownloader.FRAME_COUNT; i++) {
            path = server.takeRequest().getPath();
        }
        return path;
    }
}
