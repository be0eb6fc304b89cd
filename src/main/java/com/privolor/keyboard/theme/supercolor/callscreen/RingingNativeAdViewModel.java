package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.a;
import androidx.lifecycle.t;
import androidx.lifecycle.w;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.supercolor.config.RemoveAdsConfig;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

/**
 * Supplies the native ad for the call-screen settings. adData stays empty when ads have been
 * removed.
 */
public class RingingNativeAdViewModel extends a {

    private NativeAd adLoader;
    private t<AdResult> adData;
    LiveData<AdResult> adLiveData;
    private final w<AdResult> adObserver = new w<AdResult>() {
        @Override
        public void a(AdResult adResult) {
            // A failed or null result is not forwarded, so observers only receive successful ads.
            if (adResult == null || adResult.isError()) {
                if (adLoader == null) {
                    adData.n(getAdLoader(), adObserver); //retry once
                }
            } else
                adData.k(adResult);
        }
    };

    public RingingNativeAdViewModel(Application app) {
        super(app);
        f();
        adLiveData = getAdLoader();
        // Ads are removed only when the remove-ads config is enabled and the user has enough ad
        // clicks.
        boolean isAdRemoved = RemoveAdsConfig.getInstance().enabled && ThemeSettings.hasEnoughAdClicks(app);
        adData = new t<>();
        if (!isAdRemoved)
            adData.n(adLiveData, adObserver);
    }

    /**
     * Creates the loader once and reuses it on later calls. The connectivity state is captured at
     * creation time.
     */
    private NativeAd getAdLoader() {
        if (adLoader == null) {
            adLoader = NativeAd.EMPTY;
            AdConfig2.Builder configBuilder = AdConfig2.builder();
            configBuilder.setScreenName("detail_cs");
            adLoader = new NativeAd(f(),getString4(R.string.admob_native_main),"admob_native_csa_settings", 0, ConnectionUtils.isConnected(f()), ConnectionUtils.isWifiConnected(f()), configBuilder.build());
        }

        return adLoader;
    }

    private String getString4(int resId) {
        return f().getString(resId);
    }

    @Override
    protected void d() {
        super.d();
    }

    public LiveData<AdResult> getAdData() {
        return adData;
    }
}
