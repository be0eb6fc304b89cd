/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here (see MobileAds).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A loader that asks for both kinds gets one kind per load, taking turns per ad unit (unified
 * first), so that each screen meets both over its loads.
 */
public class AdLoader {

    /**
     * Load count per ad unit id, shared by all loaders and never reset while the process runs; it
     * decides whose turn each load is.
     */
    private static final Map<String, Integer> LOADS = new HashMap<>();

    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        unifiedListener = builder.unifiedListener;
        appInstallListener = builder.appInstallListener;
        adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        // Whether the load fails is decided when loadAd is called, by MobileAds rather than by any
        // ad server, and a failure reports no-fill.
        final boolean fail = MobileAds.loadsFail();
        final boolean appInstall = appInstallListener != null
                && (unifiedListener == null || LOADS.merge(adUnitId, 1, Integer::sum) % 2 == 0);
        // When neither listener is set and the load does not fail, this callback only clears
        // loading and calls no listener.
        MobileAds.post(() -> {
            loading = false;
            if (fail) {
                if (adListener != null) adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
            } else if (appInstall) {
                appInstallListener.onAppInstallAdLoaded(new StandInAppInstallAd());
                if (adListener != null) adListener.onAdLoaded();
            } else if (unifiedListener != null) {
                unifiedListener.onUnifiedNativeAdLoaded(new StandInNativeAd());
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            unifiedListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    /**
     * A flat color stands in for the ad's picture.
     */
    private static class StandInImage extends NativeAd.Image {
        private final int color;

        StandInImage(int color) {
            this.color = color;
        }

        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }
    }

    /**
     * The plain ad that every load delivers.
     */
    private static class StandInNativeAd extends UnifiedNativeAd {
        @Override
        public String getHeadline() {
            return "Stand-in ad";
        }

        @Override
        public String getBody() {
            return "No ad service runs here: this ad is a stand-in.";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public NativeAd.Image getIcon() {
            return new StandInImage(Color.rgb(0x43, 0xA0, 0x47));
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return Collections.<NativeAd.Image>singletonList(new StandInImage(Color.rgb(0x1E, 0x88, 0xE5)));
        }

        @Override
        public String getPrice() {
            return null;
        }

        @Override
        public String getStore() {
            return null;
        }

        @Override
        public Double getStarRating() {
            return null;
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * The plain app-install ad that loads deliver in their turn.
     */
    private static class StandInAppInstallAd extends NativeAppInstallAd {
        @Override
        public CharSequence getHeadline() {
            return "Stand-in app";
        }

        @Override
        public CharSequence getBody() {
            return "No ad service runs here: this app-install ad is a stand-in.";
        }

        @Override
        public CharSequence getCallToAction() {
            return "Install";
        }

        @Override
        public NativeAd.Image getIcon() {
            return new StandInImage(Color.rgb(0xFB, 0x8C, 0x00));
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return Collections.<NativeAd.Image>singletonList(new StandInImage(Color.rgb(0x8E, 0x24, 0xAA)));
        }

        @Override
        public CharSequence getPrice() {
            return null;
        }

        @Override
        public CharSequence getStore() {
            return null;
        }

        @Override
        public Double getStarRating() {
            return null;
        }
    }
}
