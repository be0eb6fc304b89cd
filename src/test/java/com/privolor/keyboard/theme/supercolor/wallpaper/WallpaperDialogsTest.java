/*
 * Drives the wallpaper screens and dialogs under Robolectric against a local MockWebServer that
 * ImagePaths uses as its CDN, so every content request is answered by responses each test enqueues
 * in order. setUp builds a host FragmentActivity for the dialogs and registers this instance on
 * EventBus, so onDismissed collects each DialogDissmisedEvent a dialog posts. Robolectric records
 * service starts but does not run them. startDownloadDialog therefore takes the recorded start
 * intent and hands it to a separately built DownloadPackageService. Tests then pump the main
 * looper with idleUntil until the dialog text reaches its final state.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import static com.privolor.livewallpaper.LiveWallpaperTestSupport.idleUntil;
import static com.privolor.livewallpaper.LiveWallpaperTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDialogsTest {

    /**
     * Package the download dialogs fetch. The zips served for it nest their entries under a folder
     * with this same name.
     */
    private static final String PACKAGE = "com.privolor.livewallpaper.sea";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled only by onDismissed. JUnit makes a new instance per test, so each test starts with an
     * empty list.
     */
    private final List<DialogDissmisedEvent> dismissed = new ArrayList<>();
    /**
     * Built in setUp. Dialogs and fragments in most tests are shown on its support
     * FragmentManager.
     */
    private FragmentActivity host;

    /**
     * Otto calls this for each DialogDissmisedEvent posted while this instance is registered, from
     * setUp until tearDown.
     */
    @Subscribe
    public void onDismissed(DialogDissmisedEvent event) {
        dismissed.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // The server must be running before server.url is read on the next line.
        server.start();
        // Every content URL the app builds now points at the mock server, which returns queued
        // responses in the order they were enqueued.
        ImagePaths.setCdn(app, server.url("/").toString());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Registering here lets dismissal events posted by dialogs reach onDismissed.
        EventBus.register(this);
    }

    @After
    public void tearDown() throws Exception {
        // The bus is reached through static calls. Without this, the registration would outlive
        // the test and later tests' events would land in this instance.
        EventBus.unregister(this);
        server.shutdown();
    }

    @Test
    public void galleryShowsAnAppInstallAdWithinItsFirstTwoLoads() {
        boolean shown = false;
        // Stops at the first load that shows the ad. For example, if load 0 shows nothing and load
        // 1 shows it, the test passes; if neither does, assertTrue fails.
        for (int load = 0; load < 2 && !shown; load++) {
            Intent intent = new Intent(app, WallpaperActivity.class).putExtra("extra_show_interstitial", false);
            WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
            // Runs the main-thread callbacks queued by setup before the container is inspected.
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup container = screen.findViewById(R.id.native_ad_container);
            shown = container.getChildCount() == 1 && container.getChildAt(0) instanceof NativeAppInstallAdView;
        }
        assertTrue(shown);
    }

    @Test
    public void carouselListsTheWallpapersAndLabelsTheDownloadedOne() {
        // Saved config lists one paired wallpaper and one in more_lw, so the carousel is expected
        // to hold two items.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_pref_config_json",
                "{\"pairedLW\":{\"shortname\":\"rock\"},\"more_lw\":[{\"shortname\":\"sea\"}]}").apply();
        // Makes the package folder exist on disk, with a wallpaper.json entry inside it created as
        // a directory by mkdirs.
        File rock = new File(AppDiskManagerBase.getAppsDir(app, "downloadedThemes/"), "com.privolor.livewallpaper.rock");
        rock.mkdirs();
        new File(rock, "wallpaper.json").mkdirs();
        ThemeSettings.setUserDownloadedLw(app, true);

        WallpapersCarouselFragment carousel = new WallpapersCarouselFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, carousel).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        com.yarolegovich.discretescrollview.DiscreteScrollView list = carousel.getView().findViewById(R.id.carousel);
        TextView button = carousel.getView().findViewById(R.id.wallpaper_download);

        // Two items. The download button reads Apply at the first position and Unlock after
        // scrolling to position 1, which the test ties to which package has a folder on disk.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.apply), button.getText().toString());
        // The scroll changes the selected item, and the idle that follows lets the button label
        // update before it is read.
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.unlock), button.getText().toString());
    }

    /**
     * Shows the real (non-fake) download dialog, idles so it can request the service, then runs
     * the recorded start intent through a newly created service. Each call uses the next response
     * the test enqueued.
     */
    private DownloadThemeDialogWithAd startDownloadDialog() {
        DownloadThemeDialogWithAd dialog = DownloadThemeDialogWithAd.newInstance(PACKAGE, false);
        dialog.show(host.getSupportFragmentManager(), "download");
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadPackageService.class).create().get().onStartCommand(start, 0, 1);
        return dialog;
    }

    /**
     * Reads the downloadingTheme status text, which the tests poll until it shows the completion
     * or error string.
     */
    private static String text(DownloadThemeDialogWithAd dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.downloadingTheme)).getText().toString();
    }

    @Test
    public void downloadDialogEndsInSuccessAndPostsTheEvent() throws Exception {
        // The single entry is placed under the package folder, the same layout the package service
        // tests serve.
        server.enqueue(new MockResponse().setBody(zip(PACKAGE + "/wallpaper.json", "{}")));

        DownloadThemeDialogWithAd dialog = startDownloadDialog();
        idleUntil(() -> text(dialog).equals(app.getString(R.string.download_complete)));

        assertEquals("100%", ((TextView) dialog.getView().findViewById(R.id.percentage)).getText().toString());
        dialog.getView().findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissed.size());
        assertTrue(dismissed.get(0).success);
        assertEquals(PACKAGE, dismissed.get(0).packageName);
    }

    @Test
    public void downloadDialogEndsInErrorWhenTheServerFails() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));

        DownloadThemeDialogWithAd dialog = startDownloadDialog();
        // idleUntil returns after its time limit even if the condition never held, so the next
        // line checks the text again to fail clearly.
        idleUntil(() -> text(dialog).equals(app.getString(R.string.download_error)));

        assertEquals(app.getString(R.string.download_error), text(dialog));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, dismissed.get(0).success);
    }

    @Test
    public void closingTheDownloadDialogStopsListeningToTheDownload() throws Exception {
        DownloadThemeDialogWithAd dialog = startDownloadDialog();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(DownloadPackageService.BROADCAST_ACTION_RESPONSE)));
    }

    @Test
    public void aFakeDownloadGoesOnWhenTheScreenComesBack() {
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler returns this same TestScheduler.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
            DownloadThemeDialogWithAd dialog = DownloadThemeDialogWithAd.newInstance(PACKAGE, true);
            dialog.show(screen.get().getSupportFragmentManager(), "fake");
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the screen to the background and back before any time passes, so reaching 100%
            // shows that progress continues after resume.
            screen.pause().stop().start().resume();
            // Ten virtual seconds, followed by an idle, let the scheduled progress steps and their
            // main-thread updates run.
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("100%", ((TextView) dialog.getView().findViewById(R.id.percentage)).getText().toString());
        } finally {
            // Restores the real schedulers even when an assertion fails, so the TestScheduler does
            // not leak into other tests.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void forgotApplyDialogOffersItsButtonsAgainWhenTheDownloadFails() throws Exception {
        // the preview video and the package
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        ForgotApplyWallpaperDialog dialog = ForgotApplyWallpaperDialog.newInstance("sea",
                ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, false, "");
        dialog.show(host.getSupportFragmentManager(), "forgot");
        shadowOf(Looper.getMainLooper()).idle();
        // The apply click starts the download service. The next statement runs its recorded intent
        // by hand.
        dialog.getView().findViewById(R.id.wallpaper_forgot_btn_apply).performClick();
        Robolectric.buildService(DownloadPackageService.class).create().get()
                .onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        View close = dialog.getView().findViewById(R.id.wallpaper_forgot_btn_close);
        // After both failed requests, the close button must be shown again so the user can leave
        // the dialog.
        idleUntil(() -> close.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void liveWallpaperAppDialogOpensItsStorePage() {
        // The CTA click should start an ACTION_VIEW intent whose data ends with the id of the live
        // wallpaper app package.
        DownloadLiveWallpaperDialog dialog = DownloadLiveWallpaperDialog.newInstance(true, "http://localhost/video.mp4");
        dialog.show(host.getSupportFragmentManager(), "lw");
        shadowOf(Looper.getMainLooper()).idle();

        dialog.getView().findViewById(R.id.dialog_download_lw_cta).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + com.privolor.keyboard.theme.utils.Constants.LIVE_WALLPAPER_PACKAGE));
    }

    @Test
    public void moduleWaitReportsSuccessOnceTheModulesAreInstalled() throws Exception {
        WallpaperDialogWaitModuleInstall dialog = WallpaperDialogWaitModuleInstall.newInstance();
        dialog.show(host.getSupportFragmentManager(), "wait");
        List<WallpaperDialogWaitModuleInstall.Result> results = new ArrayList<>();
        // Results are collected into a list and polled, because they arrive through the main
        // looper while idleUntil runs it.
        dialog.getResult().subscribe(result -> results.add(result));
        idleUntil(() -> !results.isEmpty());

        assertEquals(WallpaperDialogWaitModuleInstall.Result.SUCCESS, results.get(0));
        assertEquals(app.getString(R.string.wallpaper_module_installed),
                ((TextView) dialog.getView().findViewById(R.id.progressValueText)).getText().toString());
    }
}
