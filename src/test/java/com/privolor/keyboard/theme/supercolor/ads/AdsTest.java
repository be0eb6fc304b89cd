/*
 * Exercises the ad classes directly under Robolectric, covering native, interstitial, fullscreen
 * native and rewarded ads. Each test creates an ad, idles the main looper so its load callbacks
 * run, and then checks results, LiveData statuses or listener events in the order they arrive.
 * MobileAds.setLoadsFail makes loads fail for one test, and tearDown resets it after every test so
 * that no other test inherits failing loads.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        MobileAds.setLoadsFail(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nativeAdLoadsAndPresenterBindsItIntoTheScreensLayout() {
        // With these arguments the load starts in the constructor, so isLoading is already true
        // before idle delivers the result.
        NativeAd nativeAd = new NativeAd(app, "content-unit", "test", 1, true, true, null);
        assertTrue(nativeAd.isLoading());
        idle();

        AdResult result = nativeAd.getValue();
        assertTrue(result.isContentAd());
        // The presenter inflates the given layout and fills its headline, call-to-action, image
        // and icon views from the content ad.
        View adView = new NativeAdPresenter(app)
                .createUnifiedAdView(((ContentAdResult) result).contentAd, R.layout.admob_native_big_premiumapp);

        assertEquals("Stand-in ad", ((TextView) adView.findViewById(R.id.headline)).getText().toString());
        assertEquals("Open", ((TextView) adView.findViewById(R.id.call_to_action)).getText().toString());
        assertNotNull(((ImageView) adView.findViewById(R.id.image)).getDrawable());
        assertNotNull(((ImageView) adView.findViewById(R.id.app_icon)).getDrawable());
    }

    @Test
    public void failedOrOfflineLoadsGiveAnErrorResultWithNoAd() {
        MobileAds.setLoadsFail(true);
        NativeAd failing = new NativeAd(app, "unit", "test", 1, true, true, null);
        idle();
        // A failed load yields a result that is both an error and empty, so no ad is available to
        // bind.
        assertTrue(failing.getValue().isError());
        assertTrue(failing.getValue().isEmpty());

        NativeAd offline = new NativeAd(app, "unit", "test", 1, false, false, null);
        // With both flags false, the error result is present right after construction, without any
        // idle.
        assertTrue(offline.getValue().isError());
    }

    @Test
    public void interstitialFromAdsLoaderReportsReadyShowsAndCloses() {
        // Before loadAds runs and the looper is idled, the keyboard ad reports that it is not
        // loaded.
        AdsLoader loader = AdsLoader.getInstance(app);
        assertFalse(loader.getKeyboardAd().isLoaded());
        loader.loadAds();
        idle();

        InterstitialAd ad = loader.getKeyboardAd();
        List<AdStatus> statuses = new ArrayList<>();
        // observeForever delivers the current value first, which is why READY sits at index 0;
        // later statuses are appended in order.
        ad.getStatus().observeForever(statuses::add);
        assertTrue(ad.isLoaded());
        assertEquals(AdStatus.READY, statuses.get(0));

        // Showing emits OPENED and then CLOSED, after which the same ad no longer reports itself
        // as loaded.
        ad.show();
        idle();
        assertEquals(AdStatus.OPENED, statuses.get(1));
        assertEquals(AdStatus.CLOSED, statuses.get(2));
        assertFalse(ad.isLoaded());
    }

    @Test
    public void fullscreenAdShowsInItsActivityAndReportsTheClose() {
        List<String> events = new ArrayList<>();
        NativeFullscreenAd ad = new NativeFullscreenAd(app, "unit", "test", false, null);
        ad.setListener(new FullscreenAdListener() {
            public void onAdFailed() { events.add("failed"); }
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdClosed() { events.add("closed"); }
        });
        // show returns false before any load, and true once loadAd and idle have delivered the ad.
        assertFalse(ad.show());
        ad.loadAd();
        idle();
        assertTrue(ad.show());

        // The activity started by show is taken from the application's shadow and used to build
        // NativeFullscreenAdActivity, so the screen receives the same intent extras.
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<NativeFullscreenAdActivity> controller =
                Robolectric.buildActivity(NativeFullscreenAdActivity.class, started).setup();
        TextView headline = controller.get().findViewById(R.id.headline);
        assertEquals("Stand-in ad", headline.getText().toString());
        controller.get().findViewById(R.id.native_fullscreen_ad_close).performClick();
        controller.destroy();

        // The close click and destroy lead to onAdClosed, and onAdFailed never fires, so the
        // listener records loaded followed by closed.
        assertEquals("loaded", events.get(0));
        assertEquals("closed", events.get(1));
    }

    @Test
    public void rewardedStatusAnswersOnlyARequest() {
        AdsController controller = new AdsController(app, "unit", true, true, true);
        List<Object> rewards = new ArrayList<>();
        controller.getRewardedLiveData().observeForever(rewards::add);
        idle();
        // Observing rewards and idling before any request leaves the status null: nothing is
        // reported until loadRewardedAd is called.
        assertNull(controller.getStatusLiveData().getValue());

        controller.loadRewardedAd();
        assertEquals(AdStatus.READY, controller.getStatusLiveData().getValue());
        // An activity that is built but not set up is enough for the show call. The reward arrives
        // exactly once and the status ends at CLOSED.
        controller.showRewardedAd(Robolectric.buildActivity(NativeFullscreenAdActivity.class).get());
        idle();
        assertEquals(1, rewards.size());
        assertEquals(AdStatus.CLOSED, controller.getStatusLiveData().getValue());
    }
}
