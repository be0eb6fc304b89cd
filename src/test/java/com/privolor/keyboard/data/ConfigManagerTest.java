/*
 * Serves config.json from a MockWebServer that ImagePaths.setCdn makes the content server before
 * each test, then checks what ConfigManager delivers, caches and copies into ThemeSettings. One
 * test serves the same config twice to see a cached delivery and a fresh one; the other shuts the
 * server down and expects nothing delivered or stored.
 */
package com.privolor.keyboard.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ConfigResponse> delivered = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        ImagePaths.setCdn(context, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void requestAndWait(int expected) throws InterruptedException {
        ConfigManager.get().onAvailableRequest(context, delivered::add);
        // Waits up to 100 rounds of 20 ms, about two seconds, until the expected number of configs
        // has arrived, idling the main looper each round so that work posted there runs.
        for (int i = 0; i < 100 && delivered.size() < expected; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchesCachesAndReloadsTheConfig() throws Exception {
        String json = "{\"premium_app_title\":\"Neon keyboard\",\"pairedLW\":{\"shortname\":\"rock\"},"
                + "\"more_lw\":[{\"shortname\":\"sea\"}]}";
        // Two responses are queued because two fetches happen: the first request and the reload
        // checked further down.
        server.enqueue(new MockResponse().setBody(json));
        server.enqueue(new MockResponse().setBody(json));

        // Nothing is cached before the first fetch.
        assertTrue(ConfigResponse.load(context).isEmpty());
        requestAndWait(1);

        // The config is fetched from config.json at the server's root.
        assertEquals("/config.json", server.takeRequest().getPath());
        assertEquals(1, delivered.size());
        assertEquals("rock", delivered.get(0).pairedLW.shortname);
        ConfigResponse cached = ConfigResponse.load(context);
        assertFalse(cached.isEmpty());
        assertTrue(cached.hasMoreLivewallpapers());
        assertEquals("Neon keyboard", ThemeSettings.getBestThemeText(context));
        assertEquals("rock", ThemeSettings.getPairedLwShortname(context));

        // a later request gets the cached config first, then the fresh one
        delivered.clear();
        requestAndWait(2);
        assertEquals(2, delivered.size());
    }

    @Test
    public void unreachableServerLeavesAnEmptyConfig() throws Exception {
        // With the server down, the fetch can't connect.
        server.shutdown();

        requestAndWait(1);

        // No delivery is made, so requestAndWait ran all its rounds before these checks.
        assertTrue(delivered.isEmpty());
        assertTrue(ConfigResponse.load(context).isEmpty());
        // The best-theme text falls back to the app's string resource, and no paired wallpaper
        // shortname is set.
        assertEquals(context.getString(com.privolor.keyboard.theme.rockanimatedkeyboard.R.string.best_theme_text),
                ThemeSettings.getBestThemeText(context));
        assertNull(ThemeSettings.getPairedLw(context).shortname);
    }
}
