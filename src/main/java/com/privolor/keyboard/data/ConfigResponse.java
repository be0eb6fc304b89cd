package com.privolor.keyboard.data;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.List;

/**
 * The app's config from the content server (config.json), as it was last cached.
 */
public class ConfigResponse {

    /**
     * ConfigManager.fetch writes under this key too, and both must use the same one.
     */
    static final String KEY_CACHE = "key_pref_config_json";

    public String cdn;
    public String preview;
    public String icon;
    public String premium_app_title;
    public String premium_app_name;
    public String premium_app_video;
    public AppAttrib pairedLW;
    public PairedCsa pairedCSA;
    public List<AppAttrib> more_lw;
    public List<ThemeAttrib> kb_carousel;
    public List<ThemeAttrib> you_may_like;

    /**
     * transient keeps Gson from reading or writing this flag. A parsed config is therefore never
     * empty, even with every field null.
     */
    private transient boolean empty;

    /**
     * The call-screen animation paired with this theme, and its preview video.
     */
    public static class PairedCsa {
        public String shortname;
        public String video_url;
    }

    /**
     * The cached config, or an empty one when none was fetched yet or the cache can't be read.
     */
    public static ConfigResponse load(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CACHE, null);
        ConfigResponse config = null;
        if (json != null) {
            try {
                config = new Gson().fromJson(json, ConfigResponse.class);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        // A missing cache and an unreadable one give the same empty config, never null.
        if (config == null) {
            config = new ConfigResponse();
            config.empty = true;
        }
        return config;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * Each has-check is false both for a missing part and for an empty one.
     */
    public boolean hasPairedLW() {
        return pairedLW != null && !pairedLW.isEmpty();
    }

    public boolean hasPairedCSA() {
        return pairedCSA != null && pairedCSA.shortname != null && !pairedCSA.shortname.isEmpty();
    }

    public boolean hasMoreLivewallpapers() {
        return more_lw != null && !more_lw.isEmpty();
    }

    /**
     * This may be null when the config has no such list.
     */
    public List<ThemeAttrib> getYouMayLike() {
        return you_may_like;
    }
}
