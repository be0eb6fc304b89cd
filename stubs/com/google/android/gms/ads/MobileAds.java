/*
 * Stand-in for Google Mobile Ads (play-services-ads 19), an ad service that is not served here.
 * No ad network is reached: every load answers through the same listener the real SDK uses,
 * with a plain ad whose texts say it is a stand-in, or with an error once a test has called
 * setLoadsFail(true). Interstitials and rewarded ads show no screen: showing one reports it
 * opened, then closed (and the reward), through their callbacks.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    public static final int ERROR_CODE_NO_FILL = 3;

    private static volatile boolean loadsFail;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Does nothing here; the real call starts the SDK for the app ID.
     */
    public static void initialize(Context context, String applicationId) {
    }

    /**
     * For tests: the loads that follow fail (true) or deliver the stand-in ad (false).
     */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    public static boolean loadsFail() {
        return loadsFail;
    }

    /**
     * Answers on the main thread, after the caller has returned, as the real SDK does.
     */
    public static void post(Runnable answer) {
        MAIN.post(answer);
    }
}
