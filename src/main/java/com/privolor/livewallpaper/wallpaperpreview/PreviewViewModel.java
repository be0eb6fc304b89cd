/*
 * Fetches the effect configuration at most once per view model, on a background thread, and hands
 * it out as LiveData. getConfig creates the LiveData and starts the fetch on its first call; later
 * calls return the same LiveData without fetching again.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.livewallpaper.data.VfxServerConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The effects that the preview offers, from the content server's vfx/vfxconfig.json; null when
 * they can't be had.
 */
public class PreviewViewModel extends AndroidViewModel {

    private static final String TAG = "PreviewViewModel";

    private MutableLiveData<VfxServerConfig> config;

    public PreviewViewModel(Application application) {
        super(application);
    }

    public LiveData<VfxServerConfig> getConfig() {
        if (config == null) {
            config = new MutableLiveData<>();
            String url = ImagePaths.getBaseUrl(getApplication()) + "vfx/vfxconfig.json";
            // fetch blocks on the network, so it runs off the calling thread; postValue delivers
            // its result, null included, on the main thread.
            new Thread(() -> config.postValue(fetch(url)), TAG).start();
        }
        return config;
    }

    private static VfxServerConfig fetch(String url) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A failed status or a missing body falls through to the warning and null; a Gson
            // parse error is caught below like a network one.
            if (response.isSuccessful() && response.body() != null) {
                return new Gson().fromJson(response.body().string(), VfxServerConfig.class);
            }
            Log.w(TAG, url + " answered " + response.code());
        } catch (Exception e) {
            Log.w(TAG, "fetch " + url, e);
        }
        return null;
    }
}
