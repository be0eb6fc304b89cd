package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * An AdMob banner for a screen's ad slot.
 */
public class BannerAdView {

    private final AdView adView;
    private final boolean online;

    /**
     * @param online whether the device is connected; offline the banner stays empty
     * @param config the placement, or null
     */
    public BannerAdView(Context context, String adUnitId, AdSize adSize, String name, boolean online,
                        boolean wifi, AdConfig2 config) {
        this.online = online;
        Log.d("BannerAdView", name + " placement " + (config == null ? "" : config.placement) + " wifi " + wifi);
        adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
    }

    public void load() {
        // Offline, no request is made and the view stays empty. The flag is fixed at construction,
        // so a banner built offline never loads, even after the device reconnects.
        if (online) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public View getView() {
        return adView;
    }
}
