/*
 * Loads the native ad for the more-themes screen and exposes the results through a
 * MediatorLiveData. It first requests the main native unit. The first null or error result
 * triggers a single request of the more-themes unit, which is watched by the same observer. Only
 * successful results are published to the LiveData.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.app.Application;

import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

public class MoreThemesViewModel extends AndroidViewModel {

    /**
     * Receives only non-null, non-error results, so observers never see a failure.
     */
    private MediatorLiveData<AdResult> adLiveData;
    private NativeAd nativeAd;
    private boolean fallbackRequested;

    private String getStringRes(int resId) {
        return getApplication().getString(resId);
    }

    public MoreThemesViewModel(Application application) {
        super(application);

        // NativeAd is used as a LiveData source of AdResult values. The connectivity flags passed
        // to it are read once, when the request is created.
        nativeAd = new NativeAd(getApplication(), getStringRes(R.string.admob_native_main),
                "admob_native_more_themes", 1, ConnectionUtils.isConnected(getApplication()),
                ConnectionUtils.isWifiConnected(getApplication()), null);
        adLiveData = new MediatorLiveData<>();
        adLiveData.addSource(nativeAd, nativeAdObserver);
    }

    public LiveData<AdResult> getAdLiveData() {
        return adLiveData;
    }

    /**
     * Although written after the constructor, this field is initialised before the constructor
     * body runs, right after the super call, so it is not null when passed to addSource.
     */
    private final Observer<AdResult> nativeAdObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(@Nullable AdResult adResult) {
            if (adResult != null && !adResult.isError()) {
                adLiveData.setValue(adResult);
            } else {
                // The more-themes unit is asked once, when the main unit fails.
                if (!fallbackRequested) {
                    fallbackRequested = true;
                    nativeAd = new NativeAd(getApplication(), getStringRes(R.string.admob_native_more_themes),
                            "admob_native_more_themes", 1,
                            ConnectionUtils.isConnected(getApplication()),
                            ConnectionUtils.isWifiConnected(getApplication()), null);
                    adLiveData.addSource(nativeAd, nativeAdObserver);
                }
            }
        }
    };
}
