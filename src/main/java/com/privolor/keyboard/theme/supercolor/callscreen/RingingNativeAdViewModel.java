/*
 * Loads the native ad for the call-screen settings screen as LiveData and retries once on failure.
 * The constructor always builds the loader with placement "detail_cs". The MediatorLiveData adData
 * only subscribes to it when ads are not removed, which requires both RemoveAdsConfig being
 * enabled and enough recorded ad clicks. The observer forwards successful results and, on the
 * first null or error result, subscribes to a freshly built loader.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.supercolor.config.RemoveAdsConfig;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

public class RingingNativeAdViewModel extends AndroidViewModel {

    private NativeAd adLoader;
    private boolean retried;
    private MediatorLiveData<AdResult> adData;
    /**
     * The first loader, kept in a package-private field; the ad load starts even when ads are
     * removed.
     */
    LiveData<AdResult> adLiveData;
    private final Observer<AdResult> adObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(AdResult adResult) {
            // A failure is never forwarded; only the first one triggers a retry, guarded by
            // retried.
            if (adResult == null || adResult.isError()) {
                if (!retried) {
                    retried = true;
                    // Clearing the cache makes getAdLoader build a new NativeAd instead of
                    // returning the failed one.
                    adLoader = null;
                    adData.addSource(getAdLoader(), adObserver); //retry once
                }
            } else
                adData.setValue(adResult);
        }
    };

    public RingingNativeAdViewModel(Application app) {
        super(app);
        adLiveData = getAdLoader();
        // Both conditions must hold: with RemoveAdsConfig disabled, the ad is shown no matter how
        // many ad clicks have been recorded.
        boolean isAdRemoved = RemoveAdsConfig.getInstance().enabled && ThemeSettings.hasEnoughAdClicks(app);
        adData = new MediatorLiveData<>();
        // When ads are removed, adData gets no source, so its observers never receive a value.
        if (!isAdRemoved)
            adData.addSource(adLiveData, adObserver);
    }

    /**
     * Creates the loader only when none is cached, using the admob_native_main unit id with the
     * "admob_native_csa_settings" name.
     */
    private NativeAd getAdLoader() {
        if (adLoader == null) {
            AdConfig2.Builder configBuilder = AdConfig2.builder();
            configBuilder.setPlacement("detail_cs");
            adLoader = new NativeAd(getApplication(),getString(R.string.admob_native_main),"admob_native_csa_settings", 0, ConnectionUtils.isConnected(getApplication()), ConnectionUtils.isWifiConnected(getApplication()), configBuilder.build());
        }

        return adLoader;
    }

    private String getString(int resId) {
        return getApplication().getString(resId);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public LiveData<AdResult> getAdData() {
        return adData;
    }
}
