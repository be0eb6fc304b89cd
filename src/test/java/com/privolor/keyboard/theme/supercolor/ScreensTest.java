/*
 * Drives the app's screens under Robolectric, one test per flow. Each test builds an activity
 * through open, clicks its views, and runs the main looper with idle so that posted work, fragment
 * commits and ad results finish. It then checks views, fragments, preferences or the next intent
 * the activity started. setUp runs before every test: it registers an activity that handles https
 * and market view intents, so store links resolve. It also writes the config JSON that the screens
 * read their carousel, recommended themes and live wallpapers from. nextStarted reduces a started
 * intent to one comparable string.
 */
package com.privolor.keyboard.theme.supercolor;

import static com.privolor.livewallpaper.LiveWallpaperTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.customization.FontOptionView;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.premiumapp.PremiumAppActivity;
import com.privolor.keyboard.theme.supercolor.settings.AppIdentity;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.test.ControlPanelCallScreen;
import com.privolor.keyboard.theme.supercolor.test.ControlPanelNotifications;
import com.privolor.keyboard.theme.supercolor.test.ControlPanelReward;
import com.privolor.keyboard.theme.supercolor.test.ControlPanelSplit;
import com.privolor.keyboard.theme.supercolor.test.ControlPanelWallpaper;
import com.privolor.keyboard.theme.supercolor.test.MainControlPanel;
import com.privolor.keyboard.theme.supercolor.wallpaper.DownloadLiveWallpaperDialog;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperDetailFragment;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;

import common.util.prefs.PrefsStore;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The Robolectric application that the tests and setUp read the package manager, system
     * services, preferences and strings from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // a store app that opens web and market links
        ComponentName store = new ComponentName("com.example.store", "Store");
        // The activity is registered before its filters, because addIntentFilterForActivity
        // attaches each filter to an activity the shadow package manager already knows.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        // One filter per scheme, so both web links and market links resolve to the same activity.
        for (String scheme : new String[]{"https", "market"}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        }
        // The config stored under key_pref_config_json is what the screens list. you_may_like
        // holds two themes, which the more-themes tests see as three items once the ad row is
        // added. more_lw holds the single rock wallpaper that the wallpaper test opens and
        // applies.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_pref_config_json",
                "{\"preview\":\"kb.png\",\"premium_app_name\":\"com.privolor.keyboard.theme.premium\",\"kb_carousel\":[{\"shortname\":\"neon\",\"preview\":\"neon.png\"}],"
                        + "\"you_may_like\":[{\"shortname\":\"neon\",\"cover\":\"neon.png\"},{\"shortname\":\"fire\",\"cover\":\"fire.png\"}],"
                        + "\"more_lw\":[{\"shortname\":\"rock\",\"preview_por\":\"rock.png\"}]}").apply();
    }

    /**
     * Runs the tasks queued on the main looper, so callbacks, fragment transactions and ad loads
     * posted by a click land before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup drives the activity through create, start, resume and visible, and the idle that
        // follows lets work posted during those steps complete.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns null when nothing was started, the class name for an explicit intent, and the action
     * for an implicit one. Each call consumes the intent it returns from the shadow's queue, so
     * repeated calls walk through the starts in order.
     */
    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void customizationShowsTheKeyboardsOptionsAndAdAndAppliesThisTheme() {
        CustomizationActivity screen = open(CustomizationActivity.class);
        RecyclerView carousel = screen.findViewById(R.id.carousel);
        assertEquals(2, carousel.getAdapter().getItemCount());
        // At least one child in the container means the native ad was loaded and bound during
        // setup and idle.
        assertTrue(((ViewGroup) screen.findViewById(R.id.customization_native_ad)).getChildCount() > 0);

        ViewGroup options = screen.findViewById(R.id.customization_options);
        assertEquals(5, options.getChildCount());
        // The option at index 1 is clicked and the one at index 0 is left alone, so the next two
        // checks compare a selected label with an unselected one.
        FontOptionView serif = (FontOptionView) options.getChildAt(1);
        serif.performClick();
        // The clicked option's label takes 0xFF4884F9, while the untouched first option keeps
        // 0xFF4C4C4C.
        assertEquals(0xFF4884F9, serif.label.getCurrentTextColor());
        assertEquals(0xFF4C4C4C, ((FontOptionView) options.getChildAt(0)).label.getCurrentTextColor());

        // The click shows a dialog tagged ForgotApplyKeyboard, and idle lets the dialog's
        // transaction commit before findFragmentByTag looks for it.
        screen.findViewById(R.id.wallpaper_download).performClick();
        idle();
        DialogFragment reminder = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ForgotApplyKeyboard");
        // The reminder text is the remind_kb_message_theme string formatted with
        // rockanimatedkeyboard.
        assertEquals(app.getString(R.string.remind_kb_message_theme, "rockanimatedkeyboard"),
                ((TextView) reminder.getView().findViewById(R.id.keyboard_forgot_text)).getText().toString());
    }

    @Test
    public void wallpaperScreenOpensADetailOffersMoreAndAppliesThroughThePreview() throws Exception {
        WallpaperActivity screen = open(WallpaperActivity.class);
        RecyclerView gallery = screen.findViewById(R.id.wallpaper_gallery_list);
        // The list is measured and laid out by hand at 1000 by 300 pixels. Without a layout pass
        // no view holders exist, and findViewHolderForAdapterPosition would return null.
        gallery.measure(0, 0);
        gallery.layout(0, 0, 1000, 300);
        gallery.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Clicking the first gallery item puts the detail fragment into the content container.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content) instanceof WallpaperDetailFragment);

        // Puts a rock folder holding wallpaper.json under the downloadedThemes directory before
        // the download click, which in this test leads straight to the preview fragment.
        File rock = new File(AppDiskManagerBase.getAppsDir(app, "downloadedThemes/"), "com.privolor.livewallpaper.rock");
        rock.mkdirs();
        new File(rock, "wallpaper.json").createNewFile();
        screen.findViewById(R.id.wallpaper_detail_download).performClick();
        idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content) instanceof WallpaperPreviewFragment);

        // the system's live-wallpaper screen
        ComponentName picker = new ComponentName("com.android.wallpaper.livepicker", "Picker");
        // The picker is registered only now, so the ACTION_CHANGE_LIVE_WALLPAPER intent sent by
        // apply has an activity to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter change = new IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        change.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, change);
        screen.findViewById(R.id.wp_preview_apply).performClick();
        // Apply starts the picker for a result with request code 1234 and names the wallpaper
        // service in EXTRA_LIVE_WALLPAPER_COMPONENT.
        ShadowActivity.IntentForResult applied = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, applied.intent.getAction());
        assertEquals(1234, applied.requestCode);
        ComponentName service = applied.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // Resolving the named component through the package manager checks that the declared
        // service carries the BIND_WALLPAPER permission, not just that the class name is set.
        assertEquals("android.permission.BIND_WALLPAPER", app.getPackageManager()
                .resolveService(new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(service), 0).serviceInfo.permission);
        // Applying also records rock as the chosen wallpaper, both in ThemeSettings and in the
        // wallpaper_shortname preference.
        assertEquals("rock", ThemeSettings.getUnityWallpaperShortname(app));
        assertEquals("rock", PrefsStore.getString(app, "wallpaper_shortname"));

        // Two pops remove the preview and then the detail fragment, in reverse order of how they
        // were added, returning to the gallery before the menu action.
        screen.getSupportFragmentManager().popBackStackImmediate();
        screen.getSupportFragmentManager().popBackStackImmediate();
        // The more item is passed straight to onMenuItemSelected because the test has no options
        // menu to tap.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_more));
        idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("DownloadLiveWallpaperDialog") instanceof DownloadLiveWallpaperDialog);
    }

    @Test
    public void moreThemesListsTheConfigsThemesWithAnAdAndBackCloses() {
        MoreThemesActivity screen = open(MoreThemesActivity.class);
        RecyclerView list = screen.findViewById(R.id.rvRecommended);
        // The two you_may_like themes plus one ad row give three items.
        assertEquals(3, list.getAdapter().getItemCount());
        // Laid out by hand so that position 0 has a view holder. The 3000-pixel height leaves room
        // for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewCard).performClick();
        // Clicking the first card starts an intent whose data holds the neon theme's package name,
        // which ends in its shortname.
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().contains("com.privolor.keyboard.theme.neon"));

        // Back finishes the activity here, with no fragment popped first.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void moreThemesPlacesOneAdRowAcrossViewRecreationAndOffline() {
        // started, not resumed: the ad is still on its way
        ActivityController<MoreThemesActivity> controller = Robolectric.buildActivity(MoreThemesActivity.class).create().start();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // back-stack navigation re-creates the list's view
        fragments.beginTransaction().replace(R.id.activity_simple_content, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
        RecyclerView list = controller.get().findViewById(R.id.rvRecommended);
        // The first layout creates rows for the items present so far, idle then delivers the ad,
        // and the second layout adds the ad row. Both passes are needed before getChildCount can
        // see all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // the two themes and one ad row, on the screen too
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, list.getChildCount());

        // offline, the re-created screen has no list for the ad that the kept view model holds
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // recreate rebuilds the views while the view model survives the configuration change. The
        // no-internet view therefore reflects the connectivity state cleared just before.
        controller.recreate();
        idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.noInternet).getVisibility());
    }

    @Test
    public void premiumAppScreenFallsBackToItsImageWithoutTheVideoShowsItsAdAndOpensTheStorePage() throws Exception {
        // A local server that answers 404 to every path is set as the CDN, so the screen's video
        // request fails and it must fall back to its image.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        ImagePaths.setCdn(app, server.url("/").toString());
        PremiumAppActivity screen = open(PremiumAppActivity.class);
        ViewGroup ad = screen.findViewById(R.id.wallpaper_detail_native_small);
        // The ad is bound asynchronously, so the test waits with idleUntil until the container
        // holds exactly one child.
        idleUntil(() -> ad.getChildCount() == 1);
        assertEquals(1, ad.getChildCount());
        // takeRequest waits up to five seconds for the first recorded request, which must be the
        // video fetch under /videos/.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/videos/"));
        // The preview image has a drawable even though the video request got a 404.
        assertNotNull(((ImageView) screen.findViewById(R.id.exo_image_preview)).getDrawable());
        server.shutdown();
        // The store click needs no server. Its market link resolves to the activity registered in
        // setUp.
        screen.findViewById(R.id.wallpaper_detail_download).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("market://details?id="));
    }

    @Test
    public void controlPanelButtonsOpenTheirPanelsAndDoTheirWork() {
        MainControlPanel main = open(MainControlPanel.class);
        // buttons and panels are parallel arrays: the button at index i must start the panel class
        // at the same index, checked through nextStarted.
        int[] buttons = {R.id.cp_main_split, R.id.cp_main_notifications, R.id.cp_main_livewallpaper, R.id.cp_main_reward, R.id.cp_main_callscreen};
        Class<?>[] panels = {ControlPanelSplit.class, ControlPanelNotifications.class, ControlPanelWallpaper.class,
                ControlPanelReward.class, ControlPanelCallScreen.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(panels[i].getName(), nextStarted(main));
        }

        // The panels are opened separately because the intents above were only recorded and never
        // launched.
        ControlPanelSplit split = open(ControlPanelSplit.class);
        ((EditText) split.findViewById(R.id.cp_split_variant)).setText("b");
        split.findViewById(R.id.cp_split_save).performClick();
        // Saving stores the typed variant b, which AppIdentity reads back.
        assertEquals("b", AppIdentity.getVariant(app));

        ControlPanelNotifications notifications = open(ControlPanelNotifications.class);
        notifications.findViewById(R.id.cp_notifications_reward).performClick();
        // The reward button posts exactly one notification.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        ControlPanelWallpaper wallpaper = open(ControlPanelWallpaper.class);
        wallpaper.findViewById(R.id.cp_wallpaper_launch_deeplink).performClick();
        Intent deepLink = shadowOf(wallpaper).getNextStartedActivity();
        // The deep link must resolve through the manifest's intent filters to the Main activity.
        assertEquals(Main.class.getName(), app.getPackageManager().resolveActivity(deepLink, 0).activityInfo.name);
    }
}
