package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;

/**
 * Network state, and the user's stored privacy choices: consent, tracking and ad personalisation.
 */
public class ConnectionUtils {

    private static final String KEY_CONSENT_GIVEN = "key_pref_consent_given";
    private static final String KEY_GDPR_REQUIRED = "key_pref_gdpr_required";
    private static final String KEY_CCPA_REQUIRED = "key_pref_ccpa_required";
    private static final String KEY_CCPA_NOT_REQUIRED = "key_pref_ccpa_not_required";
    private static final String KEY_TRACKING_DISABLED = "key_pref_tracking_disabled";
    private static final String KEY_PERSONALISED_ADS_DISABLED = "key_pref_personalised_ads_disabled";

    /**
     * Posted on the event bus with the user's answer to the consent dialog.
     */
    public static class ConsentEvent {
        public boolean granted;

        public ConsentEvent(boolean granted) {
            this.granted = granted;
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isConsentGiven(Context context) {
        return prefs(context).getBoolean(KEY_CONSENT_GIVEN, false);
    }

    public static void setConsentGiven(Context context, boolean value) {
        putBoolean(context, KEY_CONSENT_GIVEN, value);
    }

    public static boolean isGdprRequired(Context context) {
        return prefs(context).getBoolean(KEY_GDPR_REQUIRED, false);
    }

    public static void setGdprRequired(Context context, boolean value) {
        putBoolean(context, KEY_GDPR_REQUIRED, value);
    }

    public static boolean isCcpaRequired(Context context) {
        return prefs(context).getBoolean(KEY_CCPA_REQUIRED, false);
    }

    public static void setCcpaRequired(Context context, boolean value) {
        putBoolean(context, KEY_CCPA_REQUIRED, value);
    }

    public static boolean isCcpaNotRequired(Context context) {
        return prefs(context).getBoolean(KEY_CCPA_NOT_REQUIRED, false);
    }

    public static void setCcpaNotRequired(Context context, boolean value) {
        putBoolean(context, KEY_CCPA_NOT_REQUIRED, value);
    }

    /**
     * Analytics run unless the user stopped tracking on the My data screen.
     */
    public static boolean isTrackingEnabled(Context context) {
        return !prefs(context).getBoolean(KEY_TRACKING_DISABLED, false);
    }

    public static void enableTracking(Context context) {
        putBoolean(context, KEY_TRACKING_DISABLED, false);
    }

    public static void disableTracking(Context context) {
        putBoolean(context, KEY_TRACKING_DISABLED, true);
    }

    public static boolean isPersonalisedAdsEnabled(Context context) {
        return !prefs(context).getBoolean(KEY_PERSONALISED_ADS_DISABLED, false);
    }

    public static void enablePersonalisedAds(Context context) {
        putBoolean(context, KEY_PERSONALISED_ADS_DISABLED, false);
    }

    public static void disablePersonalisedAds(Context context) {
        putBoolean(context, KEY_PERSONALISED_ADS_DISABLED, true);
    }

    /**
     * Clears what the app stored about the user (its settings, rewards, clicks and deep-link
     * values); the privacy choices of the My data screen stay.
     */
    public static void deleteUserData(Context context) {
        boolean trackingDisabled = !isTrackingEnabled(context);
        boolean adsDisabled = !isPersonalisedAdsEnabled(context);
        prefs(context).edit().clear()
                .putBoolean(KEY_TRACKING_DISABLED, trackingDisabled)
                .putBoolean(KEY_PERSONALISED_ADS_DISABLED, adsDisabled)
                .apply();
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().clear().apply();
    }
}
