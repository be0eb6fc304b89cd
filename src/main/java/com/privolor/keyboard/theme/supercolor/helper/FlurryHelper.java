/*
 * Logs AdMob ad show and click events to Flurry and sets up the Flurry agent. Each event carries a
 * "color" parameter. Initialisation has to come first, because sendEvent drops events while no
 * Flurry session is active. initFlurryAnalytics builds the agent only when tracking is enabled and
 * the API key resource is not empty. The four log methods share one shape: they replace an empty
 * color with "nocolor" and pass a one-entry map to sendEvent.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.ConnectionUtils;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {

    public static void logInterstitialClick(String color) {
        String colorName = color;
        // When StringUtils.isEmpty reports the color as empty, "nocolor" is sent instead, so every
        // event still carries the parameter. For example, an empty color on a native show sends
        // show_admob_native with color=nocolor.
        if (StringUtils.isEmpty(color)) {
            colorName = "nocolor";
        }

        Map<String, String> params = new HashMap<>();
        params.put("color", colorName);

        sendEvent("click_admob_interstitial", params);
    }

    public static void logInterstitialShow(String color) {
        String colorName = color;
        if (StringUtils.isEmpty(color)) {
            colorName = "nocolor";
        }

        Map<String, String> params = new HashMap<>();
        params.put("color", colorName);

        sendEvent("show_admob_interstitial", params);
    }

    public static void logNativeClick(String color) {
        String colorName = color;
        if (StringUtils.isEmpty(color)) {
            colorName = "nocolor";
        }

        Map<String, String> params = new HashMap<>();
        params.put("color", colorName);

        sendEvent("click_admob_native", params);
    }

    public static void logNativeShow(String color) {
        String colorName = color;
        if (StringUtils.isEmpty(color)) {
            colorName = "nocolor";
        }

        Map<String, String> params = new HashMap<>();
        params.put("color", colorName);

        sendEvent("show_admob_native", params);
    }

    /**
     * Returns silently while no Flurry session is active, so events fired before initialisation
     * are not kept here. A null map logs the bare event name with no parameters. Exceptions are
     * logged and passed to ErrorLogger, never rethrown.
     */
    private static void sendEvent(@NonNull String event, final Map<String, String> params) {
        try {
            if (!FlurryAgent.isSessionActive()) {
                return;
            }

            if (params == null) {
                FlurryAgent.logEvent(event);
            } else {
                FlurryAgent.logEvent(event, params);
            }
        } catch (Exception e) {
            Log.e("FlurryHelper", "sendEvent", e);
            ErrorLogger.logException(e);
        }
    }

    /**
     * Same setup as initFlurryAnalytics, with no listener attached.
     */
    public static void initFlurry(Context context) {
        initFlurryAnalytics(context, null);
    }

    /**
     * Builds nothing when ConnectionUtils reports tracking disabled or when the key resource is
     * empty. Otherwise the agent is built with logging on and uncaught-exception capture off.
     * Sessions continue across gaps of up to 10000 ms, the log level is 2, and the optional
     * listener is attached. A failure during the build is only written to the log, so the app
     * keeps running without analytics.
     */
    public static void initFlurryAnalytics(Context context, FlurryAgentListener c) {
        if (!ConnectionUtils.isTrackingEnabled(context)) {
            return;
        }
        String FLURRY_API_KEY = context.getString(R.string.flurry_api_key);
        if (StringUtils.isEmpty(FLURRY_API_KEY)) {
            return;
        }

        try {
            FlurryAgent.Builder builder = new FlurryAgent.Builder();
            builder.withLogEnabled(true);
            builder.withCaptureUncaughtExceptions(false);
            builder.withContinueSessionMillis(10000L);
            builder.withLogLevel(2);
            if (c != null) {
                builder.withListener(c);
            }
            builder.build(context, FLURRY_API_KEY);
        } catch (Exception e) {
            Log.e("FlurryHelper", "setupFlurryAnalytics", e);
        }
    }
}
