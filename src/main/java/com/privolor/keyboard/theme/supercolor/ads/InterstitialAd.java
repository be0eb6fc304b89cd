/*
 * Wraps one AdMob interstitial unit and publishes its progress as LiveData. load sets LOADING and
 * sends a request, and the SDK listener then sets READY or ERROR, and later OPENED and CLOSED
 * around a shown ad. Offline, load goes straight to ERROR with no request. show acts only when the
 * SDK reports a loaded ad, so callers can call it without checking first.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * One AdMob interstitial ad unit and its status.
 */
public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    // never loads and never shows
    public static final InterstitialAd EMPTY = new InterstitialAd();

    /**
     * Null only in EMPTY, which is why isLoaded checks it before use.
     */
    private final com.google.android.gms.ads.InterstitialAd ad;
    /**
     * Holds no value until the first load; LiveData.setValue needs the main thread, so load must
     * be called there.
     */
    private final MutableLiveData<AdStatus> status = new MutableLiveData<>();
    private final String name;
    private final boolean online;

    private InterstitialAd() {
        ad = null;
        name = "empty";
        online = false;
    }

    /**
     * @param autoLoad loads at once; an ad built without it is loaded on demand
     * @param config   the placement, or null
     */
    public InterstitialAd(Context context, String adUnitId, String name, boolean online, boolean wifi,
                          boolean autoLoad, AdConfig2 config) {
        this.name = name;
        this.online = online;
        Log.d(TAG, name + " placement " + (config == null ? "" : config.placement) + " wifi " + wifi);
        ad = new com.google.android.gms.ads.InterstitialAd(context);
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                status.setValue(AdStatus.READY);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, InterstitialAd.this.name + " failed " + errorCode);
                status.setValue(AdStatus.ERROR);
            }

            @Override
            public void onAdOpened() {
                status.setValue(AdStatus.OPENED);
            }

            @Override
            public void onAdClosed() {
                status.setValue(AdStatus.CLOSED);
            }
        });
        // Without autoLoad the status stays unset until a caller invokes load.
        if (autoLoad) {
            load();
        }
    }

    public void load() {
        if (!online) {
            status.setValue(AdStatus.ERROR);
            return;
        }
        // Set before the request so observers see LOADING ahead of the listener's READY or ERROR.
        status.setValue(AdStatus.LOADING);
        ad.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
        return ad != null && ad.isLoaded();
    }

    /**
     * Shows the ad when it has loaded; otherwise nothing happens.
     */
    public void show() {
        if (isLoaded()) {
            ad.show();
        }
    }

    public LiveData<AdStatus> getStatus() {
        return status;
    }
}
