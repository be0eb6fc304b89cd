/*
 * Sends Adjust events for AdMob interstitial and native ad shows and clicks, taking each event
 * token from a string resource. Every public method first checks that a context was supplied and
 * that its token resource is not empty. It then hands the resource id to the shared private
 * sender. A build whose token resource is blank therefore tracks nothing for that event, and no
 * error is raised.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.ErrorLogger;

public class AdjustEventTracker {

    /**
     * Kept for the tracker's whole life and used to resolve tokens. When it is null, every track
     * method returns at once.
     */
    private Context context;

    public AdjustEventTracker(Context context) {
        this.context = context;
    }

    /**
     * Looks up the token again from the resource id and sends one event. Any exception from the
     * lookup or the send is printed and passed to ErrorLogger, so it never reaches the caller.
     */
    private void trackAdjustEvent(Context context, int id) {
        try {
            String eventToken = context.getString(id);
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
    }

    public void trackAdmobInterstitialClick() {
        if (context == null) return;
        // A blank token means the event is not set up for this build, so it is stopped before an
        // AdjustEvent is ever built.
        if (context.getString(R.string.event_adjust_admob_interstitial_click).isEmpty()) {
            return;
        }
        trackAdjustEvent(context, R.string.event_adjust_admob_interstitial_click);
    }

    public void trackAdmobInterstitialShow() {
        if (context == null) return;
        if (context.getString(R.string.event_adjust_admob_interstitial_show).isEmpty()) {
            return;
        }
        trackAdjustEvent(context, R.string.event_adjust_admob_interstitial_show);
    }

    public void trackAdmobNativeClick() {
        if (context == null) return;
        if (context.getString(R.string.event_adjust_admob_native_click).isEmpty()) {
            return;
        }
        trackAdjustEvent(context, R.string.event_adjust_admob_native_click);
    }

    public void trackAdmobNativeShow() {
        if (context == null) return;
        if (context.getString(R.string.event_adjust_admob_native_show).isEmpty()) {
            return;
        }
        trackAdjustEvent(context, R.string.event_adjust_admob_native_show);
    }
}
