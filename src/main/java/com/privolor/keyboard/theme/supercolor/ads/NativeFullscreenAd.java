package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Observer;

import com.privolor.keyboard.theme.utils.ConnectionUtils;

/**
 * A native ad shown full screen, in place of an interstitial, by NativeFullscreenAdActivity.
 */
public class NativeFullscreenAd {

    // never loads and never shows
    public static final NativeFullscreenAd EMPTY = new NativeFullscreenAd();
    // the ad that is shown, or was shown last
    public static NativeFullscreenAd current = EMPTY;

    private final Context context;
    private final NativeAd nativeAd;
    private FullscreenAdListener listener;

    /**
     * A result that arrives while no listener is set is dropped and not replayed to a later
     * listener.
     */
    private final Observer<AdResult> resultObserver = result -> {
        if (listener == null) {
            return;
        }
        if (result.isError()) {
            listener.onAdFailed();
        } else if (!result.isEmpty()) {
            listener.onAdLoaded();
        }
    };

    private NativeFullscreenAd() {
        context = null;
        nativeAd = NativeAd.EMPTY;
    }

    /**
     * @param autoLoad loads at once; otherwise loadAd starts the load
     * @param config   the placement, or null
     */
    public NativeFullscreenAd(Context context, String adUnitId, String name, boolean autoLoad, AdConfig2 config) {
        this.context = context;
        // Preload 0: the load starts only when loadAd adds the observer. Connectivity is read
        // once, here.
        nativeAd = new NativeAd(context, adUnitId, name, 0, ConnectionUtils.isConnected(context),
                ConnectionUtils.isWifiConnected(context), config);
        if (autoLoad) {
            loadAd();
        }
    }

    public void setListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // The context is null only for EMPTY, which is never observed. The observer is added once
        // and never removed, so the ad keeps its result.
        if (context != null && !nativeAd.hasObservers()) {
            nativeAd.observeForever(resultObserver);
        }
    }

    public boolean isLoaded() {
        return nativeAd.getValue() != null && !nativeAd.getValue().isEmpty();
    }

    AdResult getResult() {
        return nativeAd.getValue();
    }

    /**
     * @return whether the ad was shown; it can be shown once it has loaded
     */
    public boolean show() {
        if (!isLoaded()) {
            return false;
        }
        // Set before the activity starts, because the activity reads this static field in
        // onCreate.
        current = this;
        Intent intent = new Intent(context, NativeFullscreenAdActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    void onClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
