/*
 * Robolectric tests of the wallpaper preview's overlay effect list, with a MockWebServer serving
 * what the app fetches from its CDN. setUp serves a config with two overlay effects (snow, and a
 * locked rain) and a small zip per effect, points the app at the server and creates the theme's
 * download folder. Each test opens the preview through openPreview, which waits until the list has
 * three rows, then clicks rows by adapter position; the assertions show that row 1 is snow and row
 * 2 is rain. The first test checks that an applied pick is saved to the theme folder and is marked
 * again in a fresh activity. The second checks that the unlock dialog's positive button, followed
 * by a pause and resume, unlocks rain and selects it.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import static com.privolor.livewallpaper.LiveWallpaperTestSupport.idleUntil;
import static com.privolor.livewallpaper.LiveWallpaperTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.wallpaper.LiveWallpaperHelper;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.data.VfxServerEffect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;

import app.vfx.effect.VfxSelection;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPreviewFragmentTest {

    private static final String PACKAGE = "com.privolor.livewallpaper.rock";
    /**
     * Rain is marked locked, so its row (position 2) shows the lock icon until the unlock test
     * clears it.
     */
    private static final String CONFIG = "{\"overlayVfxEffects\":[{\"title\":\"snow\"},{\"title\":\"rain\",\"locked\":true}],"
            + "\"touchVfxEffects\":[{\"title\":\"hearts\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Paths other than these get 404. Both effect zips hold the same vfxconfig.json, which
        // names effect.p, plus that file. If building the zip throws, the request gets 500.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    switch (request.getPath()) {
                        case "/vfx/vfxconfig.json":
                            return new MockResponse().setBody(CONFIG);
                        case "/vfx/overlay/snow.zip":
                        case "/vfx/overlay/rain.zip":
                            return new MockResponse().setBody(zip("vfxconfig.json", "{\"fileName\":\"effect.p\"}", "effect.p", "p"));
                        default:
                            return new MockResponse().setResponseCode(404);
                    }
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        // Points the app's CDN base at the server root, so the app's requests land in the
        // dispatcher above.
        ImagePaths.setCdn(app, server.url("/").toString());
        // The first test later reads the saved VfxSelection from this same folder.
        new File(AppDiskManagerBase.getAppsDir(app, "downloadedThemes/"), PACKAGE).mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        // The field initialiser gives each test its own server, so the server is shut down after
        // every test.
        server.shutdown();
    }

    /**
     * Each openPreview call replaces this; the unlock test pauses and resumes it.
     */
    private ActivityController<FragmentActivity> host;

    private WallpaperPreviewFragment openPreview() throws InterruptedException {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        LiveWallpaperHelper.openPreview(host.get(), "rock");
        // Runs the helper's fragment transaction now, so the fragment can be found in
        // android.R.id.content straight away.
        host.get().getSupportFragmentManager().executePendingTransactions();
        WallpaperPreviewFragment preview = (WallpaperPreviewFragment)
                host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The list reaches three rows only after the config has been fetched from the server.
        idleUntil(() -> overlayList(preview).getAdapter().getItemCount() == 3);
        return preview;
    }

    private static RecyclerView overlayList(WallpaperPreviewFragment preview) {
        return preview.getView().findViewById(R.id.bs_vfx_overlay_list);
    }

    private static View overlayRow(WallpaperPreviewFragment preview, int position) {
        RecyclerView list = overlayList(preview);
        // Without measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void picksAppliesAndRemembersAnEffect() throws Exception {
        WallpaperPreviewFragment preview = openPreview();
        assertEquals(3, overlayList(preview).getAdapter().getItemCount());

        overlayRow(preview, 1).performClick();
        // The selected background may not show at once, so the test waits for it before pressing
        // apply.
        idleUntil(() -> overlayRow(preview, 1).findViewById(R.id.vfx_item_bg_selected).getVisibility() == View.VISIBLE);
        preview.getView().findViewById(R.id.wp_preview_apply).performClick();

        String folder = new File(AppDiskManagerBase.getAppsDir(app, "downloadedThemes/"), PACKAGE).getPath();
        // Applying saves the pick under the theme folder; row 1 is snow.
        assertEquals("snow", VfxSelection.read(folder).overlayTitle);

        // A new activity and fragment are built, yet row 1 must be marked again and row 0 must
        // not.
        WallpaperPreviewFragment reopened = openPreview();
        assertEquals(View.VISIBLE, overlayRow(reopened, 1).findViewById(R.id.vfx_item_bg_selected).getVisibility());
        assertEquals(View.GONE, overlayRow(reopened, 0).findViewById(R.id.vfx_item_bg_selected).getVisibility());
    }

    @Test
    public void lockedEffectUnlocksAfterTheRewardedVideo() throws Exception {
        WallpaperPreviewFragment preview = openPreview();
        assertEquals(View.VISIBLE, overlayRow(preview, 2).findViewById(R.id.vfx_item_locked_icon).getVisibility());

        overlayRow(preview, 2).performClick();
        // Lets the click's work run, so the dialog is added and has a view before its button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment unlock = (DialogFragment) preview.getChildFragmentManager().findFragmentByTag("UnlockWithVideoDialog");
        unlock.getView().findViewById(R.id.dialog_button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the video's screen covered the preview, which resumes once it closes
        host.pause().resume();
        idleUntil(() -> overlayRow(preview, 2).findViewById(R.id.vfx_item_bg_selected).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, overlayRow(preview, 2).findViewById(R.id.vfx_item_locked_icon).getVisibility());
        assertEquals(View.VISIBLE, overlayRow(preview, 2).findViewById(R.id.vfx_item_bg_selected).getVisibility());
        // This is the same JSON as rain in CONFIG; the lock manager must no longer report it as
        // locked.
        assertFalse(VfxLockManager.isLocked(app, new Gson().fromJson("{\"title\":\"rain\",\"locked\":true}", VfxServerEffect.class)));
    }
}
