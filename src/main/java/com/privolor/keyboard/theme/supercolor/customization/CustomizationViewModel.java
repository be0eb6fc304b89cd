package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Application;
import android.util.Log;

import androidx.annotation.StringRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.a;
import androidx.lifecycle.t;
import androidx.lifecycle.w;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.AdsRemoteConfig;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAd;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

import io.reactivex.i;

/**
 * Holds the customization screen's native ad and interstitial state, so they outlive configuration
 * changes.
 */
public class CustomizationViewModel extends a {

    private t<AdResult> nativeAdData;
    private NativeAd nativeAd;
    private t<Boolean> interstitialClosed;
    private InterstitialAd interstitialAd;

    /**
     * Forwards successful native ad results; on error, attaches a new native ad source if none exists.
     */
    private final w<AdResult> nativeObserver = new w<AdResult>() {
        @Override
        public void a(AdResult adResult) {
            if (adResult!=null && !adResult.isError()){
                nativeAdData.k(adResult);
            }
            else if (nativeAd == null) {
                nativeAdData.n(createNativeAd(), nativeObserver);
            }
        }
    };

    public CustomizationViewModel(Application application) {
        super(application);
        Application appContext = f();
        String placementId = getStringResource(R.string.new_ads_fb_native_customization);
        nativeAd = createNativeAd();
        nativeAdData = new t<>();
        nativeAdData.n(nativeAd, nativeObserver);

        interstitialAd = AdsLoader.getInstance(appContext).getKeyboardAd();
        interstitialClosed = new t<>();
        interstitialClosed.n(interstitialAd.getStatus(),
                new w<AdStatus>() {
                    @Override
                    public void a(AdStatus adStatus) {
                        String logTag = "CustomizationViewModel";
                        Log.d(logTag, "customizationInterstitial status changed " + adStatus);
                        // Only CLOSED is forwarded, and it is posted as false; the other statuses
                        // are only logged.
                        if (AdStatus.CLOSED.equals(adStatus)) {
                            interstitialClosed.k(false);
                        }
                    }
                });
    }

    /**
     * Lazily creates a single NativeAd; repeated calls return the same instance. The preload count
     * is 1 only when remote config enables preloading.
     */
    private NativeAd createNativeAd(){
        if (nativeAd == null) {
            int preloadCount = AdsRemoteConfig.getInstance().preloadNativeAd ? 1 : 0;
            Object defaultOptions = NativeAd.DEFAULT;
            Application appContext = f();
            String placementId = getStringResource(R.string.admob_native_apply_keyboard);
            boolean online = ConnectionUtils.isConnected(f());
            boolean wifi = ConnectionUtils.isWifiConnected(f());
            AdConfig2 config = AdConfig2.builder()
                    .setPlacement("detail_kb")
                    .build();
            nativeAd = new NativeAd(appContext, placementId, "admob_native_apply_keyboard", preloadCount, online, wifi, config);
        }
        return nativeAd;
    }

    private String getStringResource(@StringRes int id){
        return f().getString(id);
    }

    LiveData<AdResult> getNativeAdData() {
        return nativeAdData;
    }

    i<AdResult> getNativeAdSource(){
        // Returns an empty stream instead of null when no native ad exists.
        if (nativeAd == null){
            return i.u();
        }
        return nativeAd.asObservable();
    }

    LiveData<Boolean> getInterstitialClosed() {
        return interstitialClosed;
    }
}
