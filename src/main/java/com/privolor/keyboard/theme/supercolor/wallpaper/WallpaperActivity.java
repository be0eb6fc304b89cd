/*
 * Hosts one fragment in the simple content frame and may also open the daily reward or an ad when
 * created. While resumed, it listens on the event bus: apply requests go to LiveWallpaperHelper,
 * and more-wallpapers requests open the download dialog. The system's wallpaper result is passed
 * back as this screen's own result.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAd;
import com.privolor.keyboard.theme.supercolor.config.ScreenConfig;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.events.OpenMoreLiveWallpapersEvent;
import com.squareup.otto.Subscribe;

/**
 * The set-wallpaper screen: the gallery or the carousel, as the screen config says. It opens the
 * preview of the wallpaper its screens pick, or applies it, and offers the live-wallpaper app for
 * more.
 */
public class WallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        // Runs only on a fresh start. After recreation the fragment manager restores the chosen
        // fragment itself, and the reward dialog is not opened a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_simple_content, ScreenConfig.get().carouselEnabled
                            ? new WallpapersCarouselFragment() : new WallpaperGalleryFragment())
                    .commit();
            if (getIntent().getBooleanExtra("extra_reward_action", false)) {
                AppUtils.showDailyReward(getSupportFragmentManager());
            }
        }
        // Runs on every create, recreation included, since the extra stays in the intent. When the
        // wallpaper interstitial has not loaded, the fill ad is shown instead.
        if (getIntent().getBooleanExtra("extra_show_interstitial", false)) {
            InterstitialAd ad = AdsLoader.getInstance(getApplicationContext()).getWallpaperAd();
            if (ad.isLoaded()) {
                ad.show();
            } else {
                AdsLoader.getInstance(getApplicationContext()).getFillAd().show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so bus events posted while paused are not delivered to
        // this screen.
        EventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onApplyPackage(OnApplyPackage event) {
        LiveWallpaperHelper.onApplyPackage(this, event);
    }

    // The system's answer to applying goes back to Main, which opened this screen for result.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two request codes LiveWallpaperHelper starts with are forwarded; any other
        // result is left alone.
        if (requestCode == LiveWallpaperHelper.CODE_SET_WALLPAPER
                || requestCode == LiveWallpaperHelper.CODE_SET_WALLPAPER_ANDROID_N) {
            setResult(resultCode, data);
        }
    }

    @Subscribe
    public void onOpenMoreLiveWallpapers(OpenMoreLiveWallpapersEvent event) {
        DownloadLiveWallpaperDialog.newInstance(AppUtils.isVideoPreviewSupported(this),
                ImagePaths.getBaseUrl(this) + "videos/defaultlivewallpaper.mp4")
                .show(getSupportFragmentManager(), "DownloadLiveWallpaperDialog");
    }
}
