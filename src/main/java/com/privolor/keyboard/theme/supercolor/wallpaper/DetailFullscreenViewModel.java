package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

import io.reactivex.Observable;

/**
 * View model that loads the native ad of the wallpaper detail screen.
 */
public class DetailFullscreenViewModel extends AndroidViewModel {
    // native ad object
    private NativeAd detailAd;

    // latest ad result
    private MediatorLiveData<AdResult> adLiveData = new MediatorLiveData<>();

    public DetailFullscreenViewModel(Application application) {
        super(application);
    }

    private String getStringById(int id) {
        return getApplication().getString(id);
    }

    // the native ad observer that is used to set the new ad in our LiveData object
    private final Observer<AdResult> adObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(AdResult result) {
            if (result == null) {
                return;
            }

            // Forwards every non-null result, errors included, so observers must check isError
            // themselves.
            adLiveData.setValue(result);
        }
    };

    private void loadDetailAd() {
        detailAd = new NativeAd(
                getApplication(),
                getStringById(R.string.admob_native_set_wallpaper),
                "admob_native_set_wallpaper",
                0,
                ConnectionUtils.isConnected(getApplication()),
                ConnectionUtils.isWifiConnected(getApplication()),
                AdConfig2.builder().setPlacement("detail_lw").build()
        );

        // add observer to the ad to update the data that the activity uses
        adLiveData.addSource(detailAd, adObserver);
    }

    public LiveData<AdResult> getAdLiveData() {
        return adLiveData;
    }

    public Observable<AdResult> getAdObservable() {
        if (detailAd == null) {
            // An empty stream completes at once when no ad has been requested yet.
            return Observable.empty();
        }

        return detailAd.asObservable();
    }

    /**
     * Reload a new ad
     */
    void refreshDetailAd() {
        // Skips while loading so a second request never replaces an ad that is still loading.
        if (detailAd != null && detailAd.isLoading()) {
            Log.d("DetailFullscreenVM", "refreshDetailAd - already in loading. Skipping.");
            return;
        }

        if (detailAd != null) {
            // Detaches the old ad so its late results cannot overwrite the new ad's data.
            adLiveData.removeSource(detailAd);
        }

        Log.d("DetailFullscreenVM", "refreshDetailAd - ad request");

        loadDetailAd();
    }
}
