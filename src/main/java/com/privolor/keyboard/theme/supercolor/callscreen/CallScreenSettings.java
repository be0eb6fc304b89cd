/*
 * Static getters and setters over MultiprocessPreferences for the call-screen switches, the chosen
 * animation, the last call number and setup flags. Each call fetches the preferences anew, and
 * every write uses apply, so it returns before the value reaches disk. The chosen animation falls
 * back from the stored value to a paired one taken from a string resource or the loaded config,
 * and then to DEFAULT_THEME.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.StringUtils;

/**
 * The call-screen settings that the settings screen writes and the phone-call service reads; they
 * live in MultiprocessPreferences, which both processes share.
 */
public class CallScreenSettings {

    /**
     * Used only when nothing is stored and no paired animation exists.
     */
    public static final String DEFAULT_THEME = "neonlinescallscreen";

    /**
     * Keys in the shared file; renaming one loses values already saved under it.
     */
    private static final String KEY_CALL_SCREEN_ENABLED = "key_pref_call_screen_enabled";
    private static final String KEY_AFTER_CALL_ENABLED = "key_pref_after_call_enabled";
    private static final String KEY_THEME = "key_pref_call_screen_theme";
    private static final String KEY_LAST_CALL_NUMBER = "key_pref_last_call_number";
    private static final String KEY_ACTIVATION_PENDING = "key_pref_caller_activation_pending";
    private static final String KEY_SERVICE_INITIALIZED = "key_pref_call_service_initialized";
    private static final String KEY_FIRST_SETUP_COMPLETE = "key_pref_call_screen_first_setup_complete";
    private static final String KEY_ASK_OVERLAY_PERMISSION = "key_pref_ask_overlay_permission";

    private static MultiprocessPreferences prefs(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context);
    }

    /**
     * apply writes asynchronously, so a reader in another process may not see the value at once.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Off until set; the same false default holds for every boolean getter here except
     * shouldAskOverlayPermission.
     */
    public static boolean isCallScreenEnabled(Context context) {
        return prefs(context).getBoolean(KEY_CALL_SCREEN_ENABLED, false);
    }

    public static void setCallScreenEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_CALL_SCREEN_ENABLED, enabled);
    }

    /**
     * Starts the phone-call service, which loads the selected animation (downloading it first
     * when it is not on disk).
     */
    public static void onCallScreenEnabled(Context context) {
        // Only starts the service; it does not change the stored enabled flag.
        PhoneCallService.startPhoneListener(context);
    }

    public static boolean isAfterCallEnabled(Context context) {
        return prefs(context).getBoolean(KEY_AFTER_CALL_ENABLED, false);
    }

    public static void setAfterCallEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_AFTER_CALL_ENABLED, enabled);
    }

    /**
     * The selected animation: the one set last, else the paired one, else the default.
     */
    public static String getThemeName(Context context) {
        // The paired lookup runs even when a theme is stored. Example: nothing stored, pairedcsa
        // is "none", the config has no paired animation, so the result is DEFAULT_THEME.
        String paired = getPairedCsa(context);
        return prefs(context).getString(KEY_THEME, StringUtils.isEmpty(paired) ? DEFAULT_THEME : paired);
    }

    public static void setSelectedTheme(Context context, String themeName) {
        prefs(context).edit().putString(KEY_THEME, themeName).apply();
    }

    /**
     * The animation paired with this theme: the resource value unless it is empty or "none",
     * else the config's; "" when there is none.
     */
    public static String getPairedCsa(Context context) {
        String paired = context.getString(R.string.pairedcsa);
        // "none" counts as unset so the config can supply the pairing.
        if (StringUtils.isEmpty(paired) || "none".equals(paired)) {
            ConfigResponse config = ConfigResponse.load(context);
            // Takes the config's short name only when hasPairedCSA is true, otherwise an empty
            // string.
            paired = config.hasPairedCSA() ? config.pairedCSA.shortname : "";
        }
        return paired;
    }

    /**
     * Selects the paired animation, when there is one.
     */
    public static void refreshPairedAnimation(Context context) {
        // Overwrites any theme the user picked whenever a paired animation exists; with none, the
        // stored choice stays.
        String paired = getPairedCsa(context);
        if (StringUtils.isNotEmpty(paired)) {
            setSelectedTheme(context, paired);
        }
    }

    public static void saveLastCallNumber(Context context, String number) {
        prefs(context).edit().putString(KEY_LAST_CALL_NUMBER, number).apply();
    }

    public static String getLastCallNumber(Context context) {
        // "" until a number has been saved.
        return prefs(context).getString(KEY_LAST_CALL_NUMBER, "");
    }

    public static void setActivationPending(Context context, boolean pending) {
        putBoolean(context, KEY_ACTIVATION_PENDING, pending);
    }

    public static boolean isServiceInitialized(Context context) {
        return prefs(context).getBoolean(KEY_SERVICE_INITIALIZED, false);
    }

    public static void setServiceInitialized(Context context, boolean initialized) {
        putBoolean(context, KEY_SERVICE_INITIALIZED, initialized);
    }

    public static boolean isFirstSetupComplete(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_SETUP_COMPLETE, false);
    }

    public static void setFirstSetupComplete(Context context, boolean complete) {
        putBoolean(context, KEY_FIRST_SETUP_COMPLETE, complete);
    }

    public static boolean shouldAskOverlayPermission(Context context) {
        // Defaults to true, so the permission is asked until this is set to false.
        return prefs(context).getBoolean(KEY_ASK_OVERLAY_PERMISSION, true);
    }

    public static void setAskOverlayPermission(Context context, boolean ask) {
        putBoolean(context, KEY_ASK_OVERLAY_PERMISSION, ask);
    }
}
