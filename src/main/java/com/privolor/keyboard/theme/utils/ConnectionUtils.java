package com.privolor.keyboard.theme.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;

/**
 * Network state, and the user's stored privacy choices: consent, tracking and ad personalisation.
 * An instance asks the ads consent library for the consent status and asks the user.
 */
public class ConnectionUtils {

    private final Context context;

    public ConnectionUtils(Context context) {
        // The application context is kept, so an instance never holds an activity.
        this.context = context.getApplicationContext();
    }

    public void requestConsentInfo(ConsentInfoUpdateListener listener) {
        // The listener gets the result of the update.
        ConsentInformation.getInstance(context)
                .requestConsentInfoUpdate(new String[]{context.getString(R.string.admob_publisher_id)}, listener);
    }

    public void showConsentDialog(FragmentManager fragmentManager) {
        new ConsentDialog().show(fragmentManager, "ConsentDialog");
    }

    /**
     * Asks whether ads may be personalised; the answer goes to the consent library and, as a
     * ConsentEvent, on the event bus.
     */
    public static class ConsentDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog can't be cancelled, so it only closes through one of its two answers.
            setCancelable(false);
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.consent_title)
                    .setMessage(R.string.consent_message)
                    .setPositiveButton(R.string.consent_agree, (dialog, which) -> answer(true))
                    .setNegativeButton(R.string.consent_disagree, (dialog, which) -> answer(false))
                    .create();
        }

        private void answer(boolean granted) {
            // Agree stores PERSONALIZED and disagree stores NON_PERSONALIZED.
            ConsentInformation.getInstance(requireContext())
                    .setConsentStatus(granted ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
            // The event is posted after the status is stored, so subscribers read the new status.
            EventBus.getInstance().post(new ConsentEvent(granted));
        }
    }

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
        // A missing service counts the same as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only Wi-Fi counts, so mobile data and other network types give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background. A read right after it already sees the new
        // value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isConsentGiven(Context context) {
        // Each flag is false until it is stored.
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
        // The flag is stored as "disabled", so a missing value means tracking is on.
        return !prefs(context).getBoolean(KEY_TRACKING_DISABLED, false);
    }

    public static void enableTracking(Context context) {
        putBoolean(context, KEY_TRACKING_DISABLED, false);
    }

    public static void disableTracking(Context context) {
        putBoolean(context, KEY_TRACKING_DISABLED, true);
    }

    public static boolean isPersonalisedAdsEnabled(Context context) {
        // The flag is stored as "disabled", so by default personalised ads are on.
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
        // Both choices are read before the clear, because the clear removes their keys too.
        boolean trackingDisabled = !isTrackingEnabled(context);
        boolean adsDisabled = !isPersonalisedAdsEnabled(context);
        // The editor applies clear before the puts no matter their order, so the two choices
        // survive.
        prefs(context).edit().clear()
                .putBoolean(KEY_TRACKING_DISABLED, trackingDisabled)
                .putBoolean(KEY_PERSONALISED_ADS_DISABLED, adsDisabled)
                .apply();
        // The multiprocess store is cleared completely, with nothing kept.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().clear().apply();
    }
}
