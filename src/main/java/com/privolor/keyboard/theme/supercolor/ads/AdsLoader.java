/*
 * Builds and holds one interstitial ad per app placement, plus a native fullscreen "fill" ad,
 * behind a single shared instance. getInstance creates the instance on its first call, and loadAds
 * then constructs every ad from the stored application context. Before loadAds has run, the
 * getters hand out the EMPTY placeholder of each ad type, so callers never receive null. When the
 * user is not premium, loadAds shows the keyboard, wallpaper and more-themes ads as soon as they
 * are built; showStartupAd shows the startup ad on demand, and nothing here shows the premium ad.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.SettingsManager;
import com.privolor.keyboard.theme.utils.ConnectionUtils;
import com.privolor.keyboard.theme.utils.ErrorLogger;

import java.lang.ref.WeakReference;

public class AdsLoader {

    /**
     * Weak, so this long-lived singleton does not pin a Context; loadAds checks it before use, and
     * getResString is called only from within loadAds after that check.
     */
    private WeakReference<Context> contextRef;

    private InterstitialAd startupAd;
    private InterstitialAd keyboardAd;
    private InterstitialAd wallpaperAd;
    private InterstitialAd moreThemesAd;
    private InterstitialAd premiumAd;
    private NativeFullscreenAd fillAd;

    /**
     * Shared by every caller; the Context given on the first getInstance call is the one all later
     * loads use.
     */
    private static AdsLoader instance = null;

    private AdsLoader(Context context) {
        // Stores the application context rather than the caller's, so an Activity passed in is not
        // what the singleton refers to.
        contextRef = new WeakReference<Context>(context.getApplicationContext());
    }

    /**
     * The context argument matters only when no instance exists yet; on later calls it is ignored.
     */
    public static AdsLoader getInstance(Context context) {
        if(instance==null) {
            instance = new AdsLoader(context);
        }
        return instance;
    }

    private String getResString(int resId) {
        return contextRef.get().getString(resId);
    }

    /**
     * Returns the EMPTY placeholder until loadAds has assigned the field, so callers can call
     * methods on the result without a null check.
     */
    public InterstitialAd getKeyboardAd() {
        return keyboardAd == null ? InterstitialAd.EMPTY : keyboardAd;
    }

    public InterstitialAd getMoreThemesAd() {
        return moreThemesAd == null ? InterstitialAd.EMPTY : moreThemesAd;
    }

    public NativeFullscreenAd getFillAd() {
        return fillAd == null ? NativeFullscreenAd.EMPTY : fillAd;
    }

    public InterstitialAd getPremiumAd() {
        return premiumAd == null ? InterstitialAd.EMPTY : premiumAd;
    }

    public InterstitialAd getStartupAd() {
        return startupAd == null ? InterstitialAd.EMPTY : startupAd;
    }

    public InterstitialAd getWallpaperAd() {
        return wallpaperAd == null ? InterstitialAd.EMPTY : wallpaperAd;
    }

    public void loadAds() {
        // Without a usable context no ad can be built, so every field keeps its current value and
        // the getters keep returning whatever they did before.
        if(contextRef==null || contextRef.get()==null) {
            ErrorLogger.log("MainAdsLoader","init - Context is null. Skipping.");
            return;
        }

        AdConfig adConfig = AdConfig.getInstance();
        // Premium status is read once, before any ad is built; it decides only which ads are shown
        // below, not which are created.
        boolean isPremium = SettingsManager.getInstance().isPremium;
        // Connectivity is queried separately for each ad below, so each constructor gets the
        // network state at the moment that ad is built.
        Context context = contextRef.get();

        // ------------------------------------------------
        // ON-START
        // ------------------------------------------------
        // The startup ad passes false where the others pass true, and it is not shown here;
        // showStartupAd shows it on demand.
        startupAd = new InterstitialAd(
                context, getResString(R.string.admob_interstitial_startup), "admob_interstitial_startup", ConnectionUtils.isConnected(context),
                ConnectionUtils.isWifiConnected(context),
                false,
                AdConfig2.builder()
                        .setPlacement("on_start")
                        .build());

        // ------------------------------------------------
        // ON-APPLY-KEYBOARD
        // ------------------------------------------------
        keyboardAd = new InterstitialAd(
                context, getResString(adConfig.KEYBOARD_STRING_RES), "admob_interstitial_keyboard", ConnectionUtils.isConnected(context),
                ConnectionUtils.isWifiConnected(context),
                true,
                AdConfig2.builder()
                        .setPlacement("apply_kb")
                        .build());

        // ------------------------------------------------
        // ON-APPLY-WALLPAPER
        // ------------------------------------------------
        wallpaperAd = new InterstitialAd(
                context, getResString(adConfig.WALLPAPER_STRING_RES), "admob_interstitial_wallpaper", ConnectionUtils.isConnected(context),
                ConnectionUtils.isWifiConnected(context),
                true,
                AdConfig2.builder()
                        .setPlacement("set_lw")
                        .build());

        // ------------------------------------------------
        // ON-MORE-THEMES
        // ------------------------------------------------
        moreThemesAd = new InterstitialAd(
                context, getResString(adConfig.MORE_THEMES_STRING_RES), "admob_interstitial_more_themes", ConnectionUtils.isConnected(context),
                ConnectionUtils.isWifiConnected(context),
                true,
                AdConfig2.builder()
                        .setPlacement("more_lw")
                        .build());

        // ------------------------------------------------
        // ON-PREMIUM
        // ------------------------------------------------
        premiumAd = new InterstitialAd(
                context, getResString(adConfig.PREMIUM_STRING_RES), "admob_interstitial_premium_app", ConnectionUtils.isConnected(context),
                ConnectionUtils.isWifiConnected(context),
                true,
                AdConfig2.builder()
                        .setPlacement("premium")
                        .build());

        // Premium users still get all five interstitials constructed, so the getters return real
        // objects; only the automatic showing is skipped.
        if(!isPremium) {
            keyboardAd.show();
            wallpaperAd.show();
            moreThemesAd.show();
        }

        // ------------------------------------------------
        // ON-FILL
        // ------------------------------------------------
        fillAd = new NativeFullscreenAd(
                context, getResString(adConfig.FILL_STRING_RES), "admob_native_fs_fill",
                true,
                AdConfig2.builder()
                        .setPlacement("fill")
                        .build());
        // The fill ad needs both the config flag and a non-premium user; for example, with
        // SHOW_FILL_ON_START true and isPremium true it is built but not shown.
        if(adConfig.SHOW_FILL_ON_START && !isPremium) {
            fillAd.show();
        }
    }

    /**
     * Does nothing before loadAds has built the startup ad; after that, each call shows the ad
     * from the latest loadAds.
     */
    public void showStartupAd() {
        if(startupAd!=null) {
            startupAd.show();
        }
    }

}
