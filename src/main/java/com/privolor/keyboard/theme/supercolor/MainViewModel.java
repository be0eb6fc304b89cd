/*
 * Holds the main screen's state as LiveData: a loading flag, the next screen to open, and the main
 * native ad's result. The show methods set nextAction for the observing screen to act on; the
 * WithAd variants choose among three actions, depending on whether that screen's interstitial or
 * else the shared fill ad has loaded. getAdStatus reports LOADING until loadAds has created the
 * native ad and it has posted a non-loading result, and isInitialized tells whether loadAds has
 * run.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAd;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

/**
 * The main screen's state: its ads, and the screen to open next, which a button asks for and
 * Main opens. A screen asked for "with ad" opens with its interstitial, or the fill ad, when one
 * has loaded.
 */
public class MainViewModel extends AndroidViewModel {

    private static final String TAG = "MainViewModel";

    /**
     * Each detail destination comes in three forms: with its interstitial, with the full-screen
     * native fill ad, or plain.
     */
    public enum UserAction {
        MAIN,
        MY_DATA,
        PREMIUM_APP,
        MORE_THEMES_INTERSTITIAL,
        MORE_THEMES_NATIVE_FS,
        MORE_THEMES,
        WALLPAPER_DETAIL_INTERSTITIAL,
        WALLPAPER_DETAIL_NATIVE_FS,
        WALLPAPER_DETAIL,
        KEYBOARD_DETAIL_INTERSTITIAL,
        KEYBOARD_DETAIL_NATIVE_FS,
        KEYBOARD_DETAIL
    }

    /**
     * Only init sets this here, always to false.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<UserAction> nextAction = new MutableLiveData<>();
    private final MediatorLiveData<AdResult> nativeAdResult = new MediatorLiveData<>();
    // whether a forgot-to-apply reminder shows; nothing reads it
    private boolean forgotApplyVisible;
    /**
     * Volatile because getAdStatus may read it from another thread while loadAds assigns it.
     */
    private volatile NativeAd nativeAd;
    /**
     * Set when loadAds starts and never reset.
     */
    private boolean initialized;

    public MainViewModel(Application application) {
        super(application);
    }

    public void init() {
        loading.setValue(false);
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<UserAction> getNextAction() {
        return nextAction;
    }

    public LiveData<AdResult> getNativeAdResult() {
        return nativeAdResult;
    }

    /**
     * The keyboard that applies this theme is installed.
     */
    public boolean isKeyboardThemeReady() {
        return Main.isWaveKeyboardInstalled(getApplication());
    }

    /**
     * The paired live wallpaper is on disk.
     */
    public boolean isWallpaperReady() {
        return ThemeSettings.isPairedLwResourcesExist(getApplication());
    }

    /**
     * Brings the stored theme state in line with what is on the device.
     */
    public void resetTheme() {
        // Overwrites the stored downloaded flag with whether the paired wallpaper's files exist
        // right now.
        ThemeSettings.setUserDownloadedLw(getApplication(), isWallpaperReady());
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Loads the interstitials and the main screen's native ad.
     */
    public void loadAds() {
        // Set first, so isInitialized already reports true while the ads are still loading.
        initialized = true;
        Application app = getApplication();
        AdsLoader.getInstance(app).loadAds();
        // The placement "main" tags this request in the ad's logs; connectivity is sampled once
        // here, at creation.
        nativeAd = new NativeAd(app, app.getString(R.string.admob_native_main), "admob_native_main", 1,
                ConnectionUtils.isConnected(app), ConnectionUtils.isWifiConnected(app),
                AdConfig2.builder().setPlacement("main").build());
        // NativeAd is itself LiveData of AdResult, and each result it posts is copied into
        // nativeAdResult; a MediatorLiveData only forwards while it has an active observer.
        nativeAdResult.addSource(nativeAd, nativeAdResult::setValue);
    }

    /**
     * The main native ad's state; it may be asked from any thread.
     */
    public AdStatus getAdStatus() {
        // Read once into a local, so a concurrent loadAds cannot swap the ad between the null
        // check and getValue.
        NativeAd ad = nativeAd;
        AdResult result = ad == null ? null : ad.getValue();
        // For example, before loadAds, or before a first result, this gives LOADING; an error
        // result gives ERROR; any other finished result gives READY.
        if (result == null || result.isLoading()) {
            return AdStatus.LOADING;
        }
        return result.isError() ? AdStatus.ERROR : AdStatus.READY;
    }

    public void loadStartupInterstitial() {
        AdsLoader.getInstance(getApplication()).getStartupAd().load();
    }

    public boolean isInterstitialReady() {
        // True only when the start-up interstitial has finished loading; InterstitialAdActivity
        // cancels at once otherwise.
        return AdsLoader.getInstance(getApplication()).getStartupAd().isLoaded();
    }

    public void onStartupAdFinished() {
        Log.d(TAG, "onStartupAdFinished");
    }

    public void setForgotApplyVisible(boolean visible) {
        forgotApplyVisible = visible;
    }

    public void showMyData() {
        nextAction.setValue(UserAction.MY_DATA);
    }

    public void showPremiumApp() {
        nextAction.setValue(UserAction.PREMIUM_APP);
    }

    public void showMoreThemes() {
        nextAction.setValue(withAd(AdsLoader.getInstance(getApplication()).getMoreThemesAd(),
                UserAction.MORE_THEMES_INTERSTITIAL, UserAction.MORE_THEMES_NATIVE_FS, UserAction.MORE_THEMES));
    }

    public void showWallpaperDetail(boolean showInterstitial) {
        // Unlike the WithAd variant, this trusts the caller's flag and does not check that any ad
        // has loaded.
        nextAction.setValue(showInterstitial ? UserAction.WALLPAPER_DETAIL_INTERSTITIAL : UserAction.WALLPAPER_DETAIL);
    }

    public void showWallpaperDetailWithAd() {
        nextAction.setValue(withAd(AdsLoader.getInstance(getApplication()).getWallpaperAd(),
                UserAction.WALLPAPER_DETAIL_INTERSTITIAL, UserAction.WALLPAPER_DETAIL_NATIVE_FS, UserAction.WALLPAPER_DETAIL));
    }

    public void showKeyboardDetail(boolean showInterstitial) {
        nextAction.setValue(showInterstitial ? UserAction.KEYBOARD_DETAIL_INTERSTITIAL : UserAction.KEYBOARD_DETAIL);
    }

    public void showKeyboardDetailWithAd() {
        nextAction.setValue(withAd(AdsLoader.getInstance(getApplication()).getKeyboardAd(),
                UserAction.KEYBOARD_DETAIL_INTERSTITIAL, UserAction.KEYBOARD_DETAIL_NATIVE_FS, UserAction.KEYBOARD_DETAIL));
    }

    // the screen with its interstitial when that has loaded, else with the fill ad, else alone
    private UserAction withAd(InterstitialAd interstitial, UserAction withInterstitial, UserAction withFill, UserAction alone) {
        // For example, if the wallpaper interstitial has not loaded but the fill ad has, this
        // gives WALLPAPER_DETAIL_NATIVE_FS; if neither has, plain WALLPAPER_DETAIL.
        if (interstitial.isLoaded()) {
            return withInterstitial;
        }
        return AdsLoader.getInstance(getApplication()).getFillAd().isLoaded() ? withFill : alone;
    }
}
