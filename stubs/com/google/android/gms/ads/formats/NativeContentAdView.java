/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here (see MobileAds).
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdViewHolder {

    private View logoView;
    private View advertiserView;

    public NativeContentAdView(Context context) {
        super(context, null);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    public View getLogoView() {
        return logoView;
    }

    /**
     * No setter here, so this is always null.
     */
    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setNativeAd(NativeContentAd ad) {
    }
}
