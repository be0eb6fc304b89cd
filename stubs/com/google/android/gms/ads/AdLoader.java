/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here (see MobileAds).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;
import java.util.List;

public class AdLoader {

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        unifiedListener = builder.unifiedListener;
        adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        final boolean fail = MobileAds.loadsFail();
        MobileAds.post(() -> {
            loading = false;
            if (fail) {
                if (adListener != null) adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
            } else if (unifiedListener != null) {
                unifiedListener.onUnifiedNativeAdLoaded(new StandInNativeAd());
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            unifiedListener = listener;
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
}
