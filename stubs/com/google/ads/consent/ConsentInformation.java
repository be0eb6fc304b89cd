/*
 * Stand-in for Google's ads consent library, which asks an ad server for the user's consent
 * status and region; no such server is reached here. An update answers with the status stored on
 * this device (UNKNOWN until one is set), and the user counts as outside the EEA unless a test's
 * own call says otherwise.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final ConsentInformation INSTANCE = new ConsentInformation();

    private volatile ConsentStatus status = ConsentStatus.UNKNOWN;
    private volatile boolean inEea;

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * For tests: whether the user's region needs consent.
     */
    public void setInEea(boolean inEea) {
        this.inEea = inEea;
    }

    public void setConsentStatus(ConsentStatus status) {
        this.status = status;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEea;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Publisher IDs are ignored and onFailedToUpdateConsentInfo is never called, unlike the
        // library.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }
}
