/*
 * Drives Main under Robolectric through its start, buttons, back-press reminders, notification and
 * deep-link intents, overlay prompt, drawer, ads, reward launch and consent dialog. Most tests go
 * offline first by clearing the active network info; the online ones give consent and often pass
 * extra_skip_startup_ad. Each launch builds a fresh controller kept in a field so a test can pause
 * and resume it, and the helpers read started activities from the shadows and fragments by tag.
 */
package com.privolor.keyboard.theme.supercolor;

import static com.privolor.livewallpaper.LiveWallpaperTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.ads.consent.ConsentInformation;
import com.google.android.material.navigation.NavigationView;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.about.AboutDialog;
import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenAdActivity;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenAnimationsSettingsActivity;
import com.privolor.keyboard.theme.supercolor.callscreen.DrawOverAppsHintDialog;
import com.privolor.keyboard.theme.supercolor.callscreen.PhoneCallService;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.my_data.MyDataActivity;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.test.MainControlPanel;
import com.privolor.keyboard.theme.supercolor.wallpaper.ForgotApplyWallpaperDialog;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;
import com.privolor.keyboard.theme.supercolor.wavenotifications.WaveNotificationDialog;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.theme.utils.ConnectionUtils;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import common.util.prefs.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Main> controller;

    @Before
    public void setUp() {
        // Each test starts with overlay permission granted, so the overlay prompt shows only where
        // a test takes it back.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Resets the EEA flag that the consent test sets, so later tests aren't asked for consent.
        ConsentInformation.getInstance(app).setInEea(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void goOffline() {
        // With no active network info the device looks offline to code that checks connectivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private Main launch(Intent intent) {
        // setup runs the activity through create, start and resume; idling then runs what those
        // steps posted to the main looper.
        controller = Robolectric.buildActivity(Main.class, intent).setup();
        idle();
        return controller.get();
    }

    private Main launchOffline() {
        goOffline();
        return launch(new Intent(app, Main.class));
    }

    private Class<?> nextStarted(Main main) {
        // getNextStartedActivity removes the intent it returns, so each call looks at the next
        // one; it gives null when none is left.
        Intent started = shadowOf(main).getNextStartedActivity();
        return started == null ? null : classOf(started);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Fragment fragment(Main main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void offlineStartReachesTheMainScreenWhoseButtonsOpenTheirScreens() {
        int[] buttons = {R.id.set_keyboard, R.id.set_wallpaper, R.id.more_themes};
        Class<?>[] screens = {CustomizationActivity.class, WallpaperActivity.class, MoreThemesActivity.class};
        // Each button gets a fresh offline launch so that only its own screen is the next started
        // activity.
        for (int i = 0; i < buttons.length; i++) {
            Main main = launchOffline();
            assertEquals(View.GONE, main.findViewById(R.id.main_loading_overlay).getVisibility());
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], nextStarted(main));
        }
        // The keyboard and wallpaper clicks are remembered in ThemeSettings across launches.
        assertTrue(ThemeSettings.isSetKeyboardClicked(app));
        assertTrue(ThemeSettings.isSetWallpaperClicked(app));

        Main main = launchOffline();
        // Starting Main also starts the PhoneCallService.
        assertEquals(PhoneCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        main.findViewById(R.id.best_theme_parent).performClick();
        idle();
        // The best-theme card opens the wallpaper detail fragment rather than an activity.
        assertNotNull(fragment(main, "WallpaperDetailFragV2"));

        main.findViewById(R.id.rate_theme).performClick();
        // Offline, the rate button asks for the internet in a dialog.
        assertEquals(app.getString(R.string.you_need_internet),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void appliedLiveWallpaperBringsTheWallpaperSetToast() {
        Main main = launchOffline();
        main.findViewById(R.id.set_wallpaper).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // Main is paused while the wallpaper screen runs in front of it.
        controller.pause();
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class, opened.intent).setup().get();
        EventBus.getInstance().post(new OnApplyPackage("com.privolor.livewallpaper.rock"));
        // no live-wallpaper screen for the app's service here: the chooser
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.intent.getAction());
        // The chooser's OK goes to the wallpaper screen, whose result code is then passed back to
        // Main.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        shadowOf(main).receiveResult(opened.intent, shadowOf(screen).getResultCode(), null);
        controller.resume();

        // Main answers that result with the success toast and stores "default" under
        // wallpaper_set.
        assertEquals(app.getString(R.string.wallpaper_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals("default", PrefsStore.getString(app, "wallpaper_set"));
        // the preview that Main hosts applies through Main
        EventBus.getInstance().post(new OnApplyPackage("com.privolor.livewallpaper.rock"));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Applying from the preview that Main hosts stores "alternate" instead.
        assertEquals("alternate", PrefsStore.getString(app, "wallpaper_set"));
    }

    @Test
    public void sevenLogoTapsOpenTheControlPanel() {
        Main main = launchOffline();
        // Six taps on the logo start nothing; the seventh opens the control panel.
        for (int i = 0; i < 6; i++) {
            main.findViewById(R.id.main_icon).performClick();
        }
        assertEquals(null, nextStarted(main));
        main.findViewById(R.id.main_icon).performClick();
        assertEquals(MainControlPanel.class, nextStarted(main));
    }

    @Test
    public void backWalksTheExitReminderLadder() {
        Main main = launchOffline();
        // With nothing set, back first shows the forgotten-keyboard reminder, and closing it
        // finishes Main.
        main.onBackPressed();
        idle();
        DialogFragment keyboardReminder = (DialogFragment) fragment(main, "ForgotApplyKeyboard");
        keyboardReminder.getView().findViewById(R.id.keyboard_forgot_btn_close).performClick();
        idle();
        assertTrue(main.isFinishing());

        // With the live wallpaper as main feature and set-wallpaper clicked, back shows the
        // wallpaper reminder, its next screen being the apply step.
        ThemeSettings.setMainFeature(app, "lw");
        ThemeSettings.setSetWallpaperClicked(app);
        main = launchOffline();
        main.onBackPressed();
        idle();
        assertEquals(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY,
                fragment(main, "ForgotApplyWallpaper").requireArguments().getSerializable("next_screen"));

        // Once apply-wallpaper and set-keyboard have been clicked and the keyboard app is
        // installed, back finishes Main without a reminder.
        ThemeSettings.setApplyWallpaperClicked(app);
        ThemeSettings.setSetKeyboardClicked(app);
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = Constants.WAVE_KEYBOARD_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        main = launchOffline();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationIntentsOpenTheirScreenOrTheOfferDialog() {
        WaveNotification offer = new WaveNotification();
        offer.type = "offer";
        offer.imageFile = "offer.png";
        goOffline();
        // An offer notification shows its dialog over Main.
        Main main = launch(new Intent(app, Main.class).putExtra("extra_notification_data", offer));
        assertTrue(fragment(main, "WaveNotificationDialog") instanceof WaveNotificationDialog);

        WaveNotification screen = new WaveNotification();
        screen.type = "app_screen";
        screen.screen = "more_themes";
        // An app-screen notification opens the screen it names.
        main = launch(new Intent(app, Main.class).putExtra("extra_notification_data", screen));
        assertEquals(MoreThemesActivity.class, nextStarted(main));

        // Local notification actions open the keyboard setup screen or the wallpaper exit
        // reminder.
        main = launch(new Intent(app, Main.class).putExtra("extra_local_notification_action", "action_open_set_keyboard_screen"));
        assertEquals(CustomizationActivity.class, nextStarted(main));
        main = launch(new Intent(app, Main.class).putExtra("extra_local_notification_action", "action_open_remind_lw_exit_popup"));
        assertNotNull(fragment(main, "ForgotApplyWallpaper"));
    }

    @Test
    public void deepLinkStoresItsValuesAndFetchesThePairedLiveWallpaper() {
        // A cached config names the paired live wallpaper, so its download can start even though
        // the device is offline.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_pref_config_json", "{\"pairedLW\":{\"shortname\":\"rock\"}}").apply();
        goOffline();
        // The deep link's query parameters set the main feature, keyboard app and color.
        launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("app://supercolor?mainfeature=lw&keyboardapp=com.example.kb&firstbutton=lw&color=red")));

        assertTrue(ThemeSettings.isMainFeatureLw(app));
        assertEquals("com.example.kb", ThemeSettings.getKeyboardApp(app));
        assertEquals("red", ThemeSettings.getColor(app));
        assertEquals(2, ThemeSettings.incrementDeeplinkCount(app));
        Intent download;
        // Started services are popped until the download service appears; reaching null means it
        // never started.
        do {
            download = shadowOf(app).getNextStartedService();
        } while (download != null && !DownloadPackageService.class.getName().equals(download.getComponent().getClassName()));
        assertNotNull(download);
    }

    @Test
    public void overlayPromptOpensTheSettingsAndTheGrantBringsMainBack() throws Exception {
        // Without overlay permission and with consent given, Main opens the permission settings
        // and the hint dialog.
        ShadowSettings.setCanDrawOverlays(false);
        ConnectionUtils.setConsentGiven(app, true);
        Main main = launch(new Intent(app, Main.class).putExtra("extra_skip_startup_ad", true));
        // the settings screen, then the hint over it (the last started comes first)
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(DrawOverAppsHintDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        // Granting the permission makes Main start itself again, which shows as a started Main.
        ShadowSettings.setCanDrawOverlays(true);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Main.class, nextStarted(main));
    }

    @Test
    public void ratingNotificationIsPostedOncePerInstallWhenTheKeyboardIsThere() {
        Main main = launchOffline();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the keyboard app installed, no rating notification is posted.
        main.showRatingNotification();
        assertEquals(0, shadowOf(manager).size());

        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = Constants.WAVE_KEYBOARD_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        main.showRatingNotification();
        // Once the keyboard is installed, the notification goes to the reminders channel.
        assertEquals("reminders", shadowOf(manager).getAllNotifications().get(0).getChannelId());
        manager.cancelAll();
        // After one post, the stored rating_notification value of "1" stops another, even though
        // the first was cancelled.
        main.showRatingNotification();
        assertEquals(0, shadowOf(manager).size());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("rating_notification", ""));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        ConnectionUtils.setConsentGiven(app, true);
        int[] items = {R.id.nav_my_data, R.id.nav_call_screen, R.id.nav_my_wallpapers};
        Class<?>[] screens = {MyDataActivity.class, CallScreenAnimationsSettingsActivity.class, WallpaperActivity.class};
        for (int i = 0; i < items.length; i++) {
            Main main = launchOffline();
            NavigationView drawer = main.findViewById(R.id.nav_view);
            // Items are selected through the listener directly; idling 300 ms lets what Main
            // schedules within that time run.
            main.onNavigationItemSelected(drawer.getMenu().findItem(items[i]));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            assertEquals(screens[i], nextStarted(main));
        }
        Main main = launchOffline();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_about));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // About shows a dialog instead of starting a screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
    }

    @Test
    public void onlineStartWaitsForTheStartupAdAndOpensTheMainScreenWhenItCloses() throws Exception {
        ConnectionUtils.setConsentGiven(app, true);
        // Online with consent and no skip extra, the start-up ad activity is started while the
        // splash stays up.
        Main main = launch(new Intent(app, Main.class));
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(NativeFullscreenAdActivity.class, nextStarted(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadingScreen).getVisibility());
        // the splash covers the rate button and takes its touches
        View rate = main.findViewById(R.id.rate_theme);
        boolean[] touched = {false};
        rate.setOnTouchListener((v, event) -> touched[0] = true);
        int[] at = new int[2];
        rate.getLocationInWindow(at);
        // The down event lands 5 pixels inside the button's top-left corner, in window
        // coordinates.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertFalse(touched[0]);
        // the splash lies over the start's white overlay
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.main_parent).getParent();
        // A lower child index draws beneath, so the overlay sits below main_parent in the same
        // frame.
        assertTrue(frame.indexOfChild(main.findViewById(R.id.main_loading_overlay)) < frame.indexOfChild(main.findViewById(R.id.main_parent)));

        // the ad's screen covered Main, which resumes once it closes
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.loadingScreen).getVisibility());
        // After idling, at least one of the two native ad containers holds a view.
        idle();
        // a content ad shows in the button, an app-install ad (every other load) below it
        assertTrue(((ViewGroup) main.findViewById(R.id.main_native_ad_button)).getChildCount()
                + ((ViewGroup) main.findViewById(R.id.main_native_ad)).getChildCount() > 0);
    }

    @Test
    public void premiumDialogShowsItsAdOnceTheVideoGivesWay() throws Exception {
        ConnectionUtils.setConsentGiven(app, true);
        Main main = launch(new Intent(app, Main.class).putExtra("extra_skip_startup_ad", true));
        idleUntil(() -> main.findViewById(R.id.loadingScreen).getVisibility() == View.GONE);
        main.findViewById(R.id.best_theme_parent).performClick();
        idle();
        ViewGroup ad = fragment(main, "WallpaperDetailFragV2").getView().findViewById(R.id.wallpaper_detail_native_small);
        // The small native ad in the detail fragment is waited for until its single child is
        // added, and then it must be visible.
        idleUntil(() -> ad.getChildCount() == 1);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void skipAdAndRewardLaunchesGoPastTheStartupAd() throws Exception {
        ConnectionUtils.setConsentGiven(app, true);
        Main main = launch(new Intent(app, Main.class).putExtra("extra_skip_startup_ad", true));
        idleUntil(() -> main.findViewById(R.id.loadingScreen).getVisibility() == View.GONE);
        // The skip extra leaves no activity started over Main.
        assertEquals(null, nextStarted(main));

        // The reward extra, as the reward popup sends it, forwards to the wallpaper screen with
        // the same extra.
        Main rewarded = launch(new Intent(app, Main.class).putExtra("extra_reward_action", true));
        idleUntil(() -> shadowOf(rewarded).peekNextStartedActivity() != null);
        Intent started = shadowOf(rewarded).getNextStartedActivity();
        assertEquals(WallpaperActivity.class, classOf(started));
        assertTrue(started.getBooleanExtra("extra_reward_action", false));
    }

    @Test
    public void consentIsAskedOnlyWhereTheConsentLibrarySaysSo() throws Exception {
        Main main = launch(new Intent(app, Main.class).putExtra("extra_skip_startup_ad", true));
        // Outside the EEA, consent counts as given without a dialog and main_parent gets its
        // content.
        idleUntil(() -> ((ViewGroup) main.findViewById(R.id.main_parent)).getChildCount() > 0);
        assertTrue(ConnectionUtils.isConsentGiven(app));

        // Clearing the default preferences file forgets the consent given above.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().clear().commit();
        ConsentInformation.getInstance(app).setInEea(true);
        Main asked = launch(new Intent(app, Main.class).putExtra("extra_skip_startup_ad", true));
        idleUntil(() -> fragment(asked, "ConsentDialog") != null);
        // While the consent dialog is up main_parent stays empty; accepting fills it with one
        // child.
        assertEquals(0, ((ViewGroup) asked.findViewById(R.id.main_parent)).getChildCount());
        ((AlertDialog) ((DialogFragment) fragment(asked, "ConsentDialog")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ConnectionUtils.isConsentGiven(app));
        assertEquals(1, ((ViewGroup) asked.findViewById(R.id.main_parent)).getChildCount());
    }
}
