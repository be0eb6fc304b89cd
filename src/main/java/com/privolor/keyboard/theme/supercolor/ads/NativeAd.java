package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * One AdMob native ad unit, loaded when it is first observed (or at once when preloaded). Its
 * value is the latest AdResult: loading, an error, or the ad.
 */
public class NativeAd extends LiveData<AdResult> {

    private static final String TAG = "NativeAd";

    // never loads; its result holds no ad
    public static final NativeAd EMPTY = new NativeAd();

    private final Context context;
    private final String adUnitId;
    private final String name;
    private final boolean online;
    private final BehaviorSubject<AdResult> results = BehaviorSubject.create();

    private NativeAd() {
        // Starts READY with a result that holds no ad. Because the value is never null, neither
        // onActive nor asObservable calls load(), which would fail on the null context.
        super(AdResult.of(AdStatus.READY));
        context = null;
        adUnitId = null;
        name = "empty";
        online = false;
        // The LiveData constructor does not go through the overridden setValue, so the subject has
        // to be seeded by hand here.
        results.onNext(getValue());
    }

    /**
     * @param preload 1 loads at once, 0 waits for the first observer
     * @param online  whether the device is connected; offline loads fail at once
     * @param wifi    whether the connection is Wi-Fi
     * @param config  the placement, or null
     */
    public NativeAd(Context context, String adUnitId, String name, int preload, boolean online,
                    boolean wifi, AdConfig2 config) {
        // The application context is kept so that a pending load holds no activity.
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        this.name = name;
        this.online = online;
        Log.d(TAG, name + " placement " + (config == null ? "" : config.placement) + " wifi " + wifi);
        // Any positive value preloads, not just 1.
        if (preload > 0) {
            load();
        }
    }

    @Override
    protected void onActive() {
        // Loads only when there is no value yet. A finished or failed result is never reloaded by
        // new observers.
        if (getValue() == null) {
            load();
        }
    }

    @Override
    protected void setValue(AdResult value) {
        super.setValue(value);
        // Every value also goes to the subject, so asObservable sees the same sequence as
        // observers. This must run on the main thread.
        results.onNext(value);
    }

    private void load() {
        if (!online) {
            Log.d(TAG, name + " offline");
            setValue(AdResult.of(AdStatus.ERROR));
            return;
        }
        // Set before the request, so the value is no longer null and a second onActive or
        // asObservable call does not start another load.
        setValue(AdResult.of(AdStatus.LOADING));
        AdLoader loader = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(ad -> setValue(new ContentAdResult(ad)))
                .forAppInstallAd(ad -> setValue(new AppInstallAdResult(ad)))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d(TAG, name + " failed " + errorCode);
                        setValue(AdResult.of(AdStatus.ERROR));
                    }
                })
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoading() {
        // False before the first load, when there is no value.
        return getValue() != null && getValue().isLoading();
    }

    /**
     * The finished results (the ad or an error) as a stream: the latest one, then each new one.
     * Subscribing starts the load when nothing was loaded yet.
     */
    public Observable<AdResult> asObservable() {
        if (getValue() == null) {
            load();
        }
        // The subject replays its latest value. A subscriber arriving after the load gets the
        // result at once; one arriving during it waits, because LOADING is filtered out.
        return results.filter(result -> !result.isLoading());
    }
}
