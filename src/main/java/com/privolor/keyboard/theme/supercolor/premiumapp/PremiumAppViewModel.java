/*
 * Holds one native ad request for the premium-app screen and exposes its results both as LiveData
 * and as an Rx stream. refreshDetailAd creates a new NativeAd and makes it the mediator's only
 * source, but skips this while the current ad is still loading. The activity and the fragment
 * share the same instance through the activity scope.
 */
package com.privolor.keyboard.theme.supercolor.premiumapp;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

import io.reactivex.Observable;

public class PremiumAppViewModel extends AndroidViewModel {

    /**
     * Forwards non-null results from whichever NativeAd is currently registered as its source.
     */
    private MediatorLiveData<AdResult> adData = new MediatorLiveData<>();
    private NativeAd detailAd;

    public PremiumAppViewModel(Application application) {
        super(application);
    }

    private String getString(int resId) {
        return getApplication().getString(resId);
    }

    private final Observer<AdResult> adObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(AdResult adResult) {
            // Null results are dropped, so the last real result remains the current value.
            if (adResult == null) return;
            adData.setValue(adResult);
        }
    };

    private void loadDetailAd() {
        // Connection and Wi-Fi state are read once, when the request is created.
        detailAd = new NativeAd(getApplication(),
                getString(R.string.admob_native_premium_app), "admob_native_more_themes", 0,
                ConnectionUtils.isConnected(getApplication()), ConnectionUtils.isWifiConnected(getApplication()), null);
        adData.addSource(detailAd, adObserver);
    }

    LiveData<AdResult> getAdData() {
        return adData;
    }

    Observable<AdResult> getAdRxObservable() {
        NativeAd nativead = detailAd;
        // Before the first refresh there is no ad, so an empty stream lets subscribers complete
        // without waiting.
        if (nativead == null) return Observable.empty();
        return nativead.asObservable();
    }

    public void refreshDetailAd() {
        NativeAd ad = detailAd;
        if (ad != null && ad.isLoading()) {
            Log.d("DetailFullscreenVM", "refreshDetailAd - already in loading. Skipping.");
            return;
        }

        if (ad != null) {
            // The previous ad is detached so that its late results no longer reach adData.
            adData.removeSource(ad);
        }
        Log.d("DetailFullscreenVM", "refreshDetailAd - ad request");
        loadDetailAd();
    }
}
