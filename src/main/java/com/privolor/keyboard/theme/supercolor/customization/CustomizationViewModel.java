/*
 * Provides a customization screen with two live streams: successful native ad results and a signal
 * that the keyboard interstitial was closed. The constructor creates a single native ad through
 * createNativeAd and attaches it to a mediator whose observer passes on only non-error results. It
 * also takes the keyboard interstitial from the shared AdsLoader and watches its status, emitting
 * false on the close mediator whenever that status becomes CLOSED. The getters are
 * package-private, so only classes in this package can observe these streams.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Application;
import android.util.Log;

import androidx.annotation.StringRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.AdsRemoteConfig;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAd;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

import io.reactivex.Observable;

public class CustomizationViewModel extends AndroidViewModel {

    /**
     * Receives only non-null, non-error AdResults; failed loads never reach observers.
     */
    private MediatorLiveData<AdResult> nativeAdData;
    private NativeAd nativeAd;
    /**
     * Holds no value until the interstitial first reports CLOSED, and then always holds false.
     */
    private MediatorLiveData<Boolean> interstitialClosed;
    private InterstitialAd interstitialAd;

    /**
     * Forwards successful native ad results; on error, attaches a new native ad source if none exists.
     */
    private final Observer<AdResult> nativeObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(AdResult adResult) {
            // Both a null result and an error result fall through to the else branch.
            if (adResult!=null && !adResult.isError()){
                nativeAdData.setValue(adResult);
            }
            else if (nativeAd == null) {
                nativeAdData.addSource(createNativeAd(), nativeObserver);
            }
        }
    };

    public CustomizationViewModel(Application application) {
        super(application);
        Application appContext = getApplication();
        nativeAd = createNativeAd();
        nativeAdData = new MediatorLiveData<>();
        nativeAdData.addSource(nativeAd, nativeObserver);

        // The interstitial comes from the AdsLoader singleton, so other screens can share its
        // status stream.
        interstitialAd = AdsLoader.getInstance(appContext).getKeyboardAd();
        interstitialClosed = new MediatorLiveData<>();
        interstitialClosed.addSource(interstitialAd.getStatus(),
                new Observer<AdStatus>() {
                    @Override
                    public void onChanged(AdStatus adStatus) {
                        String logTag = "CustomizationViewModel";
                        Log.d(logTag, "customizationInterstitial status changed " + adStatus);
                        if (AdStatus.CLOSED.equals(adStatus)) {
                            interstitialClosed.setValue(false);
                        }
                    }
                });
    }

    private NativeAd createNativeAd(){
        // Lazy creation: once nativeAd is set, later calls return the same instance without
        // reading the config again.
        if (nativeAd == null) {
            // The remote config flag gives a preload count of 1 when set and 0 otherwise.
            int preloadCount = AdsRemoteConfig.getInstance().preloadNativeAd ? 1 : 0;
            Application appContext = getApplication();
            String placementId = getStringResource(R.string.admob_native_apply_keyboard);
            // Connectivity is read once, at creation, and passed to the ad as fixed values.
            boolean online = ConnectionUtils.isConnected(getApplication());
            boolean wifi = ConnectionUtils.isWifiConnected(getApplication());
            AdConfig2 config = AdConfig2.builder()
                    .setPlacement("detail_kb")
                    .build();
            nativeAd = new NativeAd(appContext, placementId, "admob_native_apply_keyboard", preloadCount, online, wifi, config);
        }
        return nativeAd;
    }

    private String getStringResource(@StringRes int id){
        return getApplication().getString(id);
    }

    LiveData<AdResult> getNativeAdData() {
        return nativeAdData;
    }

    Observable<AdResult> getNativeAdSource(){
        // With no ad, callers get an Observable that completes at once without emitting any item.
        if (nativeAd == null){
            return Observable.empty();
        }
        return nativeAd.asObservable();
    }

    LiveData<Boolean> getInterstitialClosed() {
        return interstitialClosed;
    }
}
