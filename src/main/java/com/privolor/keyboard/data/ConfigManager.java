package com.privolor.keyboard.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.utils.ErrorLogger;

import core.common.callbacks.ResultCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the app's config from the content server and caches it. A request is answered on the
 * main thread with the cached config at once, then with the fresh one once it has arrived.
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";

    // Prefix of the theme names that the keyboard app knows: <prefix>.<shortName>.
    public static final String THEME_WAVE_PACKAGE_PREFIX = "com.privolor.keyboard.theme";

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ConfigManager get() {
        return INSTANCE;
    }

    public void onAvailableRequest(Context context, ResultCallback<ConfigResponse> callback) {
        // The application context keeps the background thread from holding on to an activity.
        final Context appContext = context.getApplicationContext();
        ConfigResponse cached = ConfigResponse.load(appContext);
        if (!cached.isEmpty()) {
            // This is posted before the thread starts, so the cached answer always comes first.
            // With no cache, only the fresh one comes.
            mainHandler.post(() -> callback.finish(cached));
        }
        new Thread(() -> {
            ConfigResponse fresh = fetch(appContext);
            // A failed fetch posts nothing, so the callback runs twice, once or never.
            if (fresh != null) {
                mainHandler.post(() -> callback.finish(fresh));
            }
        }, TAG).start();
    }

    /**
     * Downloads config.json and caches it; null when the server can't be reached or answers
     * with something that is not a config.
     */
    ConfigResponse fetch(Context context) {
        String url = ImagePaths.getBaseUrl(context) + "config.json";
        Request request = new Request.Builder().url(url).build();
        // This is a blocking call, so keep it off the main thread. The try closes the response.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.d(TAG, "fetch " + url + " failed: " + response.code());
                return null;
            }
            String json = response.body().string();
            ConfigResponse config = new Gson().fromJson(json, ConfigResponse.class);
            if (config == null) {
                return null;
            }
            // Only a body that Gson turned into a config is cached, so load reads back JSON that
            // has parsed before.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(ConfigResponse.KEY_CACHE, json).apply();
            return config;
        } catch (Exception e) {
            // Network and parse errors are logged and end as null.
            ErrorLogger.logException(e);
            return null;
        }
    }
}
