package com.privolor.keyboard.theme.supercolor.ads;

import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * The outcome of a native ad load: still loading, failed, or an ad (the subclasses). A result
 * without an ad is empty.
 */
public class AdResult {

    // AdMob native ads may be shown for an hour after they were loaded.
    private static final long LIFETIME_MILLIS = TimeUnit.HOURS.toMillis(1);

    private final AdStatus status;
    /**
     * Stamped when the result is made, not when the ad is shown.
     */
    private final long createdMillis = System.currentTimeMillis();

    protected AdResult(AdStatus status) {
        this.status = status;
    }

    /**
     * Makes a result that carries only a status and no ad.
     */
    static AdResult of(AdStatus status) {
        return new AdResult(status);
    }

    public boolean isError() {
        return status == AdStatus.ERROR;
    }

    public boolean isLoading() {
        return status == AdStatus.LOADING;
    }

    /**
     * This base class holds no ad, so it is always empty and isAdmobAd is false. Only subclasses
     * report an ad.
     */
    public boolean isEmpty() {
        return !isAppInstallAd() && !isContentAd();
    }

    public boolean isAppInstallAd() {
        return false;
    }

    public boolean isContentAd() {
        return false;
    }

    // every ad here comes from AdMob
    public boolean isAdmobAd() {
        return !isEmpty();
    }

    public boolean isOtherNetwork() {
        return false;
    }

    public boolean isExpired() {
        // The limit is strictly more than an hour: 3,600,000 ms after creation the ad is still
        // valid, and at 3,600,001 ms it has expired.
        return System.currentTimeMillis() - createdMillis > LIFETIME_MILLIS;
    }

    /**
     * Frees the ad once no screen shows it.
     */
    public void release() {
    }

    public void logUnsupported() {
        Log.w("AdResult", "unsupported ad result " + status);
    }
}
