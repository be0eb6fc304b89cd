/*
 * Loads one native ad for the wallpaper screen and republishes its usable results through a
 * MediatorLiveData. The constructor builds the ad and adds it as the mediator's source, so
 * creating the view model starts the load. The observer forwards only non-null, non-error results.
 * On the first failed or null result it clears the ad, builds a new one and adds that as a further
 * source. The retried flag is set once and never cleared, so each view model retries at most once.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

public class WallpaperNativeAdViewModel extends AndroidViewModel {
    private NativeAd nativeAd;
    private boolean retried;

    private MediatorLiveData<AdResult> adLiveData;

    public WallpaperNativeAdViewModel(Application application) {
        super(application);

        NativeAd ad = getOrCreateNativeAd();

        adLiveData = new MediatorLiveData<>();

        adLiveData.addSource(ad, adObserver);
    }

    private NativeAd getOrCreateNativeAd() {
        if (nativeAd == null) {
            nativeAd = new NativeAd(getApplication(),
                    getStringById(R.string.admob_native_set_wallpaper),
                    "admob_native_set_wallpaper",
                    1,
                    ConnectionUtils.isConnected(getApplication()),
                    ConnectionUtils.isWifiConnected(getApplication()),
                    AdConfig2.builder().setPlacement("detail_lw").build());
        }

        return nativeAd;
    }

    private String getStringById(int id) {
        return getApplication().getString(id);
    }

    private final Observer<AdResult> adObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(AdResult result) {
            // Errors and nulls are not forwarded, so observers keep the last good ad. A failed
            // load is retried once, with a new ad.
            if (result == null || result.isError()) {
                if (!retried) {
                    retried = true;
                    // Clearing the field makes getOrCreateNativeAd build a new ad. The failed ad
                    // is not removed as a source, so its later results still arrive here and are
                    // forwarded if usable.
                    nativeAd = null;
                    NativeAd ad = getOrCreateNativeAd();
                    adLiveData.addSource(ad, adObserver);
                }

                return;
            }

            adLiveData.setValue(result);
        }
    };

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    LiveData<AdResult> getAdLiveData() {
        return adLiveData;
    }
}
