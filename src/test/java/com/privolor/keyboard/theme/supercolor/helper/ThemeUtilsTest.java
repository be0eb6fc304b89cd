/*
 * Tests the package names ThemeUtils reports and the premium app values it reads from a JSON
 * config. That config is cached in default shared preferences under key_pref_config_json.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void cacheConfig(String json) {
        // apply updates the in-memory preferences at once, so the next ThemeUtils call already
        // sees the new config.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_pref_config_json", json).apply();
    }

    @Test
    public void givesTheThemePackageNames() {
        // The app package name is a short name, while the keyboard package name is the full
        // package of the running context.
        assertEquals("rockanimatedkeyboard", ThemeUtils.getAppPackageName());
        assertEquals(context.getPackageName(), ThemeUtils.getKeyboardPackageName());
    }

    @Test
    public void premiumAppNameComesFromTheConfig() {
        // With no config cached, a fixed default premium package is returned.
        assertEquals("com.privolor.keyboard.theme.premium", ThemeUtils.getPremiumAppName(context));

        cacheConfig("{\"premium_app_name\":\"com.privolor.keyboard.theme.neon\",\"premium_app_video\":\"neon.mp4\"}");
        assertEquals("com.privolor.keyboard.theme.neon", ThemeUtils.getPremiumAppName(context));
        assertEquals("neon.mp4", ThemeUtils.getPremiumAppVideo(context));

        // the config naming this very theme gives the second premium app
        cacheConfig("{\"premium_app_name\":\"com.privolor.keyboard.theme.rockanimatedkeyboard\"}");
        assertEquals("com.privolor.keyboard.theme.premium2", ThemeUtils.getPremiumAppName(context));
    }
}
