/*
 * Holds the after-call native ad as LiveData, starting the load when the view model is created and
 * retrying once on failure. getAdLoader builds and caches a NativeAd, which is itself the LiveData
 * source, or uses NativeAd.EMPTY when the after-call config disables ads. The MediatorLiveData
 * adData passes on only successful results. On a null or error result the observer clears the
 * cache and subscribes to a freshly built loader; the retried flag keeps this to a single retry.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.supercolor.config.AfterCallAdConfig;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

public class AfterCallNativeAdViewModel extends AndroidViewModel {

    private NativeAd adLoader;
    /**
     * Set on the first failed result so that a second failure is dropped instead of starting
     * another load.
     */
    private boolean retried;
    private MediatorLiveData<AdResult> adData;
    private final Observer<AdResult> adObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(AdResult adResult) {
            // Failures are never forwarded, so after two failures adData keeps whatever it last
            // held, or nothing.
            if (adResult == null || adResult.isError()) {
                if (!retried) {
                    retried = true;
                    // Clearing the cache makes getAdLoader build a new NativeAd instead of
                    // returning the one that failed.
                    adLoader = null;
                    adData.addSource(getAdLoader(), adObserver); //retry once
                }
            } else
                adData.setValue(adResult);
        }
    };

    public AfterCallNativeAdViewModel(Application app) {
        super(app);
        LiveData<AdResult> adLiveData = getAdLoader();

        adData = new MediatorLiveData<>();
        adData.addSource(adLiveData, adObserver);
    }

    /**
     * Creates the loader only when none is cached, so the constructor and the retry each get their
     * own instance.
     */
    private NativeAd getAdLoader() {
        if (adLoader == null) {
            if (AfterCallAdConfig.getInstance().adsDisabled) {
                adLoader = NativeAd.EMPTY;
            } else {
                adLoader = new NativeAd(getApplication(), getString(R.string.admob_native_csa_after_call), "admob_native_csa_after_call", 0, ConnectionUtils.isConnected(getApplication()), ConnectionUtils.isWifiConnected(getApplication()), null);
            }
        }

        return adLoader;
    }

    private String getString(int resId) {
        return getApplication().getString(resId);
    }

    /**
     * Returns the mediator rather than the loader, so observers only ever see successful results.
     */
    public LiveData<AdResult> getAdData() {
        return adData;
    }
}
