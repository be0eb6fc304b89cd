/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here (see MobileAds).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored here; the real InterstitialAd needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fail = MobileAds.loadsFail();
        MobileAds.post(() -> {
            loaded = !fail;
            if (listener == null) return;
            if (fail) {
                listener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reports the ad opened, then closed; an ad is shown once.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener == null) return;
        listener.onAdOpened();
        MobileAds.post(listener::onAdClosed);
    }
}
