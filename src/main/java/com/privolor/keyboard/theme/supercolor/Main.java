/*
 * Runs the app's start screen: it settles privacy consent, loads remote config, shows a timed
 * splash while a startup ad loads, and then shows either that ad, a permission or reward step, or
 * the main buttons. Control moves onCreate → setupConsent → (checkCcpa → requestGdprConsent) →
 * initRemoteConfig → onRemoteConfigReady → startApp. startApp's background wait posts back to the
 * UI thread, which calls initMainScreen or leaves the work to a later onResume. The flags
 * startupPending, startupAdPending and consentPending carry deferred steps across pause and
 * resume. Button clicks go to MainViewModel, and nextActionObserver turns the UserAction it emits
 * into an activity or dialog. Static helpers open the companion keyboard, the live wallpaper app
 * or their store pages from any context.
 */
package com.privolor.keyboard.theme.supercolor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.airbnb.lottie.LottieAnimationView;
import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.data.ConfigManager;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.OneTimeCheck;
import com.privolor.keyboard.theme.receiver.DailyReceiver;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.about.AboutDialog;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AppInstallAdResult;
import com.privolor.keyboard.theme.supercolor.ads.ContentAdResult;
import com.privolor.keyboard.theme.supercolor.ads.FullscreenAdListener;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenAd;
import com.privolor.keyboard.theme.supercolor.callscreen.AnimationDownloader;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenAnimationsSettingsActivity;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenSettings;
import com.privolor.keyboard.theme.supercolor.callscreen.OtherAppsHelper;
import com.privolor.keyboard.theme.supercolor.callscreen.OverlayPermissionUtils;
import com.privolor.keyboard.theme.supercolor.callscreen.PhoneCallService;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardDialog;
import com.privolor.keyboard.theme.supercolor.helper.DeepLinkEvent;
import com.privolor.keyboard.theme.supercolor.helper.EventsHelper;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.helper.stats.AppInstallUtils;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.my_data.MyDataActivity;
import com.privolor.keyboard.theme.supercolor.premiumapp.PremiumAppDetailFragment;
import com.privolor.keyboard.theme.supercolor.premiumapp.PremiumAppViewModel;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.splits.DailyRewardSplit;
import com.privolor.keyboard.theme.supercolor.splits.ExitReminderSplit;
import com.privolor.keyboard.theme.supercolor.splits.MainLayoutSplit;
import com.privolor.keyboard.theme.supercolor.splits.NativeAdSplit;
import com.privolor.keyboard.theme.supercolor.splits.PremiumAppSplit;
import com.privolor.keyboard.theme.supercolor.splits.PremiumDetailSplit;
import com.privolor.keyboard.theme.supercolor.splits.RewardSplit;
import com.privolor.keyboard.theme.supercolor.splits.SplitVariants;
import com.privolor.keyboard.theme.supercolor.splits.StartupAdSplit;
import com.privolor.keyboard.theme.supercolor.test.MainControlPanel;
import com.privolor.keyboard.theme.supercolor.wallpaper.ForgotApplyWallpaperDialog;
import com.privolor.keyboard.theme.supercolor.wallpaper.LiveWallpaperDownloader;
import com.privolor.keyboard.theme.supercolor.wallpaper.LiveWallpaperHelper;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;
import com.privolor.keyboard.theme.supercolor.wavenotifications.WaveNotificationDialog;
import com.privolor.keyboard.theme.supercolor.wavenotifications.WaveNotificationsHelper;
import com.privolor.keyboard.theme.supercolor.wavenotifications.local.LocalNotifier;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.ConnectionUtils;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.keyboard.theme.utils.StartupPhrases;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.reward.RewardManager;
import com.privolor.livewallpaper.util.AppState;

import common.util.net.geo.GeoApiFactory;
import common.util.prefs.PrefsStore;

import core.common.utils.notifications.AndroidChannelCreator;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.otto.Subscribe;

import ly.count.android.sdk.Countly;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Handles drawer menu selections itself; the drawer stays locked closed until
 * setupNavigationDrawer registers this listener after consent is settled.
 */
public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Request code for the wallpaper screen opened by openWallpaperActivity; onActivityResult
     * records a RESULT_OK here as "default" under the "wallpaper_set" key.
     */
    private static final int CODE_SET_WALLPAPER = 1234;
    /**
     * Second wallpaper request code; onActivityResult treats it like CODE_SET_WALLPAPER but
     * records "alternate" on RESULT_OK.
     */
    private static final int CODE_SET_WALLPAPER_ANDROID_N = 4321;
    /**
     * Used when checkOverlayPermission opens the overlay settings screen; onActivityResult has no
     * branch for this code, and askForDrawPermissionIfNeeded watches the permission instead.
     */
    private static final int CODE_SET_CALLSCREEN_ANIM = 9797;
    /**
     * Request code for the interstitial launched by showInterstitialAd; its result sets
     * startupPending so the next onResume opens the main screen.
     */
    private static final int REQUEST_CODE_STARTUP_AD = 100;
    /**
     * Measured in seconds: startApp compares its float counter against it directly, and
     * startSplashAnimations converts it to 8000 ms for the progress bar.
     */
    private static final long TIMEOUT_8S = 8;

    /**
     * Extra that carries a serialized WaveNotification; when present, processIntent handles it
     * before any local notification action.
     */
    private static final String EXTRA_NOTIFICATION_DATA = "extra_notification_data";
    /**
     * String extra whose value is one of the ACTION_* constants below;
     * handleLocalNotificationAction compares against them.
     */
    private static final String EXTRA_LOCAL_NOTIFICATION_ACTION = "extra_local_notification_action";
    /**
     * Its presence alone makes processIntent open the call screen settings; the extra is removed
     * first so a later processIntent does not reopen them.
     */
    private static final String EXTRA_OPEN_CALL_SCREEN_THEMES = "extra_open_call_screen_themes";
    /**
     * Presence marks a launch from a reward; hasRewardIntent tests only hasExtra, and
     * openWallpaperActivity puts it on the wallpaper intent for the next screen.
     */
    private static final String EXTRA_REWARD_ACTION = "extra_reward_action";
    /**
     * Presence makes onRemoteConfigReady skip loading any startup ad and lets the splash loop stop
     * without waiting for one.
     */
    private static final String EXTRA_SKIP_STARTUP_AD = "extra_skip_startup_ad";
    /**
     * Boolean put on every detail screen intent; nextActionObserver sets it to true for the
     * *_INTERSTITIAL and *_NATIVE_FS actions.
     */
    private static final String EXTRA_SHOW_INTERSTITIAL = "extra_show_interstitial";
    /**
     * The "A" variant of the wallpaper reminder opens the wallpaper screen directly; the "B"
     * variant (next constant) shows the apply dialog instead.
     */
    private static final String ACTION_OPEN_SET_WALLPAPER_SCREEN = "action_open_set_wallpaper_screen";
    private static final String ACTION_OPEN_REMIND_LW_EXIT_POPUP = "action_open_remind_lw_exit_popup";
    /**
     * The keyboard pair works the same way: this value opens keyboard detail, and the REMIND_KB
     * value shows the download dialog.
     */
    private static final String ACTION_OPEN_SET_KEYBOARD_SCREEN = "action_open_set_keyboard_screen";
    private static final String ACTION_OPEN_REMIND_KB_EXIT_POPUP = "action_open_remind_kb_exit_popup";

    /**
     * Static, so it outlives this activity instance; each click handler overwrites it with its
     * source label before navigating.
     */
    public static String lastClickSource = "";
    /**
     * Set only by initAnalytics when tracking is enabled; while it is null, sendGaEvent returns
     * without sending.
     */
    public static Tracker analyticsTracker;
    /**
     * Filled by processDeepLink from the "referrerfbad" query parameter and stored URL-encoded.
     */
    public String referrerFbAd;
    /**
     * Turned on in initMainScreen when the stored config names a paired live wallpaper; nothing
     * here turns it off again.
     */
    public boolean hasLiveWallpaper = false;
    /**
     * Set by processRewardPopupIntent and consumed once by openWallpaperActivity, which then opens
     * the rewards page and adds the reward extra.
     */
    private boolean rewardPending;
    /**
     * Set in onActivityResult on RESULT_OK; because onResume runs after onActivityResult, the
     * success toast shows as soon as the user returns.
     */
    private boolean wallpaperSetPending;

    /**
     * Written and read by the startApp background thread, in 0.2 s steps; jumping it to TIMEOUT_8S
     * ends the wait loop early.
     */
    private float splashProgressSeconds = 0.0F;
    /**
     * Created when the activity is constructed on the main thread, so everything posted here
     * touches views on the UI thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * onCreate schedules the task on this Timer and onDestroy cancels it; the task runs on the
     * Timer's own thread, not the UI thread.
     */
    Timer timer = new Timer();
    /**
     * showRatingNotification only reads preferences and posts a notification, so it can run off
     * the UI thread without touching views.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            showRatingNotification();
        }
    };
    /**
     * Created lazily by getHelper; used for consent and reward logging.
     */
    private EventsHelper eventsHelper;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private ViewGroup callScreenContainer;
    private Button callScreenButton;
    /**
     * Keeps subscribeDeepLinkStream from starting a second download for this activity instance,
     * even though that stream is subscribed again on every resume.
     */
    private boolean liveWallpaperDownloadStarted;
    private AboutDialog aboutDialog;
    /**
     * These three timestamps feed logProfiling, which reports seconds from the consent request
     * start to consent and to the end of the splash.
     */
    private long loadDoneTimeMillis;
    private long consentTimeMillis;
    private long gdprStartMillis;
    private CompositeDisposable subscriptions;
    /**
     * A PublishSubject replays nothing, so only the deep link stream subscribed in onResume sees
     * an event; links that arrive while paused are not kept.
     */
    private PublishSubject<DeepLinkEvent> deepLinkSubject;
    /**
     * A BehaviorSubject keeps the latest config, so the stream subscribed again in each onResume
     * still receives a config delivered earlier.
     */
    private BehaviorSubject<ConfigResponse> configSubject;
    private OneTimeCheck oneDayCheck;
    /**
     * Holds the geolocation request so onDestroy can dispose it and stop a late result from
     * showing dialogs on a destroyed activity.
     */
    private Disposable ccpaDisposable;
    /**
     * Updated only when isClickTooSoon accepts a click, so rejected taps do not extend the 2 s
     * window.
     */
    private long lastClickMillis;
    private View loadingOverlay;
    private View rewardGroup;
    private View rewardBadge;
    private TextView setKeyboardButton, setWallpaperButton;
    private View moreThemesButton;
    private View dailyRewardButton;
    private TextView bestThemeText;
    private View bestThemeParent;
    private View slot3AdLogo;
    private ImageView mainIcon;
    private ImageView dailyRewardHighlight;
    private LottieAnimationView splashAnimation;
    private LottieAnimationView splashProgressAnimation;
    private TextView splashProgressFunnyText;
    private TextView splashProgressText;
    private AppEventsLogger fbLogger;
    private View nativeMaxHeightView;
    private ViewGroup nativeAdButtonContainer;
    private ViewGroup nativeBottomContainer;
    private TextView debugSplitVariantText;
    private SplitInstallManager splitInstallManager;
    private SplitInstallStateUpdatedListener splitInstallListener;
    /**
     * Built once by startHintAnimation and reused; stopHintAnimation cancels it without dropping
     * the instance.
     */
    private AnimatorSet hintAnimatorSet;
    private MainViewModel mainViewModel;
    private RewardsViewModel rewardsViewModel;
    /**
     * Starts as the shared NativeFullscreenAd.current; onRemoteConfigReady replaces it unless the
     * interstitial variant is active. startApp's background thread and onResume call isLoaded on
     * it.
     */
    private NativeFullscreenAd startupFullscreenAd;
    /**
     * Set when the splash finishes while the activity is paused; onResume then retries the startup
     * ad or falls back to startupPending.
     */
    private boolean startupAdPending;
    private ConnectionUtils consentHelper;
    private ConsentInfoUpdateListener consentListener;
    private AnimationDownloader callScreenHelper;
    private int logoTapCount;
    /**
     * Set once the splash wait ends (or right away when offline); onBackPressed ignores back until
     * then.
     */
    private boolean splashFinished;
    /**
     * True while an ad, permission screen or reward flow stands in front of the main screen; the
     * next onResume then finishes startup, and onStart hides the loading overlay.
     */
    private boolean startupPending;
    /**
     * Set when a consent dialog could not be shown (not resumed or state saved); onResume shows it
     * and clears the flag.
     */
    private boolean consentPending;
    /**
     * Set by onRemoteConfigReady before startApp runs, so the splash loop's configLoaded check
     * already holds when the loop starts.
     */
    private boolean configLoaded;
    /**
     * A recreated activity (non-null saved state) counts as guaranteed, so startApp ends the wait
     * without a startup ad.
     */
    private boolean restoredFromState;
    private boolean splashAnimationRepeated;
    /**
     * Once set by finishSplashProgress, the progress update listener stops computing time-based
     * progress and just prints the bar's real progress.
     */
    private boolean splashForcedDone;
    /**
     * Zero until the progress animation starts; the update listener returns early while it is
     * zero, to avoid dividing elapsed time from an unset start.
     */
    private long splashStartMillis;
    private long lastFunnyTextMillis;

    /**
     * Lazily creates one logger; the context argument is used only on the first call, after which
     * the same logger is returned.
     */
    private AppEventsLogger getFbLogger(Context context) {
        if (fbLogger == null) {
            fbLogger = AppEventsLogger.newLogger(context);
        }
        return fbLogger;
    }

    private EventsHelper getHelper(Context context) {
        if (eventsHelper == null) {
            eventsHelper = new EventsHelper(context);
        }
        return eventsHelper;
    }

    /**
     * resolveActivity guards startActivity, so a URL that no installed app can open does nothing
     * instead of throwing. NEW_TASK lets callers pass a non-activity context.
     */
    public static void openUrl(Context context, String url) {
        Log.d("Main", "openURL " + url);
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (webIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(webIntent);
        }
    }

    public static void sendGaEvent(String category, String action, String label) {
        // Events are dropped without error when analytics was never set up, for example when
        // tracking is disabled.
        if (analyticsTracker == null) return;
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        analyticsTracker.send(builder.build());
    }

    /**
     * Looks for the older keyboard package first and falls back to the newer one; it returns null
     * when neither is installed, and callers rely on their catch blocks for that case.
     */
    private static Intent getWaveKeyboardLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(Constants.WAVE_KEYBOARD_PACKAGE);

        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(Constants.WAVE_KEYBOARD_NEW_PACKAGE);
        }
        return intent;
    }

    /**
     * Open Wave keyboard page on google play
     */
    public static void openWaveKeyboardDownloadPage(Context context) {
        String url = Constants.WAVE_KEYBOARD_PLAY_URL;

        // A keyboard app named by a deep link (stored by processDeepLink) replaces the default
        // store URL with that app's details page.
        String keyboardApp = ThemeSettings.getKeyboardApp(context);
        if (StringUtils.isNotEmpty(keyboardApp)) {
            url = Constants.PLAY_STORE_DETAILS_URL + keyboardApp;
        }
        // The referrer is percent-encoded: %3D is '=', %26 is '&', and %252B decodes once to %2B,
        // which is '+', so the referrer reads as utm_source=…&utm_medium=kbt_dialog… once the
        // store decodes it.
        url = url + "&referrer=utm_source%3D" + ThemeUtils.getKeyboardPackageName()
                + "%26utm_medium%3Dkbt_dialog%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D"
                + ThemeUtils.getAppPackageName();

        openUrl(context, url);
    }

    /**
     * Static, so it creates a new event logger on each click instead of using the activity's
     * cached one.
     */
    private static void showRateDialog(final Context c) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(c)
            .setTitle(R.string.rateapp)
            .setMessage(R.string.ifyoulike);

        dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store page of this theme's own keyboard package through openUrl, so
                // nothing happens if no app handles market: links.
                openUrl(c, "market://details?id=" + ThemeUtils.getKeyboardPackageName());
                Bundle bundle = new Bundle();
                bundle.putString("action", "rate_theme_ok");
                AppEventsLogger.newLogger(c).logEvent("buttonClick", bundle);
            }
        });

        dialog.setNegativeButton(R.string.nothanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Bundle bundle = new Bundle();
                bundle.putString("action", "rate_theme_cancel");
                AppEventsLogger.newLogger(c).logEvent("buttonClick", bundle);
            }
        });
        dialog.create().show();
    }

    /**
     * Asks the package manager for the package's info; NameNotFoundException means not installed,
     * and any other exception propagates.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openAppOrMarket(Context context, String packageName) {
        // A bare short name is turned into a full package under the theme prefix. Example: "rock"
        // becomes com.privolor.keyboard.theme.rock.
        if (!StringUtils.isPackageName(packageName)) {
            packageName = "com.privolor.keyboard.theme." + packageName;
        }
        // An installed app is launched through its launch intent; a null intent or a failed start
        // is caught and only printed.
        if (isPackageInstalled(context, packageName)) {
            try {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(launchIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Tries the market: scheme first and falls back to the https store page when no store
            // app handles it; that fallback start is not inside a catch.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True if either of the two keyboard package names is installed.
     */
    public static boolean isWaveKeyboardInstalled(Context context) {
        return isPackageInstalled(context, Constants.WAVE_KEYBOARD_PACKAGE) ||
            isPackageInstalled(context, Constants.WAVE_KEYBOARD_NEW_PACKAGE);
    }

    public static void openPremiumPage(Context context) {
        String appString = ThemeUtils.getKeyboardPackageName();
        // Builds a store link for the premium app whose referrer names this theme's keyboard
        // package, with medium kbt_premium.
        String fullUrl = "market://details?" + "id=" + ThemeUtils.getPremiumAppName(context) +
            "&" + "referrer=" + "utm_source%3D" + appString + "%26" + "utm_medium%3Dkbt_premium%26" + "utm_term%3Dfree%252Bpremium%252Bkeyboard";
        openUrl(context, fullUrl);
    }

    /**
     * When the app is not installed the launch intent is null, so putExtra throws; the catch logs
     * it and nothing opens.
     */
    public static void jumpWaveLiveWallpaper(Context context, String screen, String shortName) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(Constants.LIVE_WALLPAPER_PACKAGE);
            launchIntent.putExtra("appScreen", screen);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the "detail" screen gets the short name, plus an "rid" extra holding a random
            // number from 0 to 999.
            if (screen.equals("detail")) {
                launchIntent.putExtra("shortName", shortName);
                launchIntent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            }
            context.startActivity(launchIntent);
        } catch (Exception e) {
            Log.e("Main", "jumpWAVELW", e);
        }
    }

    /**
     * A null launch intent (no companion keyboard) fails at putExtra and is caught and logged, so
     * no toast appears in that case.
     */
    public static void jumpWaveKeyboard(Context context, String shortName) {
        try {
            Intent launchIntent = getWaveKeyboardLaunchIntent(context);
            launchIntent.putExtra("intent_type", shortName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // For "local" the intent carries this theme's own keyboard package as theme_name, and
            // the thanks toast appears before the keyboard opens.
            if (shortName.equals("local")) {
                launchIntent.putExtra("theme_name", ThemeUtils.getKeyboardPackageName());
                launchIntent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            }
            if (shortName.equals("local")) {
                String t = context.getString(R.string.thanks_continued);
                Toast toast = Toast.makeText(context, t, Toast.LENGTH_SHORT);
                toast.show();
            }
            context.startActivity(launchIntent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            Log.e("Main", "jumpWaveKeyboard", e);
        }
    }

    /**
     * Same flow as jumpWaveKeyboard, except theme_name comes from the target short name. Example:
     * targetShortName "rock" gives the wave package prefix followed by ".rock".
     */
    public static void jumpWaveKeyboardWithTheme(Context context, String shortName, String targetShortName) {
        try {
            Intent launchIntent = getWaveKeyboardLaunchIntent(context);
            launchIntent.putExtra("intent_type", shortName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (shortName.equals("local")) {
                launchIntent.putExtra("theme_name", ConfigManager.THEME_WAVE_PACKAGE_PREFIX + "." + targetShortName);
                launchIntent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            }
            if (shortName.equals("local")) {
                String t = context.getString(R.string.thanks_continued);
                Toast toast = Toast.makeText(context, t, Toast.LENGTH_SHORT);
                toast.show();
            }
            context.startActivity(launchIntent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            Log.e("Main", "jumpWaveKeyboard", e);
        }
    }

    /**
     * If the companion keyboard is installed, the theme is handed to it. Otherwise the download
     * reminder dialog opens, and the analytics event is sent even when showing it failed.
     */
    public static void applyTheme(FragmentActivity activity) {
        if (isWaveKeyboardInstalled(activity)) {
            jumpWaveKeyboard(activity, "local");
            return;
        }
        DialogFragment fragment = ForgotApplyKeyboardDialog.newInstance(
            ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "", false);
        // show() throws IllegalStateException after the activity has saved its state; the
        // exception is logged and the dialog is dropped.
        try {
            fragment.show(activity.getSupportFragmentManager(), "ForgotApplyKeyboard");
        } catch (IllegalStateException e) {
            ErrorLogger.logException(e);
            Log.e("Main", "applyTheme", e);
        }
        sendGaEvent("install_wave_dialog", "open", ThemeUtils.getAppPackageName());
    }

    /**
     * Like applyTheme, but for a named theme; the event label is the short name instead of the app
     * package.
     */
    public static void applyThemeByName(FragmentActivity activity, String shortName) {
        if (isWaveKeyboardInstalled(activity)) {
            jumpWaveKeyboardWithTheme(activity, "local", shortName);
            return;
        }
        DialogFragment fragment = ForgotApplyKeyboardDialog.newInstanceForTheme(
            ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "", false, true, shortName);
        try {
            fragment.show(activity.getSupportFragmentManager(), "ForgotApplyKeyboard");
        } catch (IllegalStateException e) {
            ErrorLogger.logException(e);
            Log.e("Main", "applyTheme", e);
        }
        sendGaEvent("install_wave_dialog", "open", shortName);
    }

    public static void shareWallpaper(Context context) {
        String wallPackageName = ThemeUtils.getAppPackageName();
        // The file lives in the app's external files directory, named after the app package, and
        // each share overwrites it.
        File file = new File(context.getExternalFilesDir(null), wallPackageName + ".jpg");
        // The bundled thumbnail is written as a full-quality JPEG; a write failure is only logged,
        // and the share still goes ahead with whatever file is there.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_thumb);
        try (OutputStream fOut = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } catch (IOException e) {
            Log.w("ExternalStorage", "Error writing " + file, e);
        }
        // The authority is the application id plus ".provider", so it has to match the
        // FileProvider declared for this app, or getUriForFile throws.
        Uri photoURI = FileProvider.getUriForFile(context,
            context.getApplicationContext().getPackageName() + ".provider",
            file);

        // ATTACH_DATA with a read grant lets the chosen app (for example a wallpaper setter) read
        // the image through the content URI without storage permission.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_ATTACH_DATA);
        sendIntent.setDataAndType(photoURI, "image/jpeg");
        sendIntent.putExtra("mimeType", "image/jpeg");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(sendIntent, "Select service");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void openPairedLiveWallpaper(Context context) {
        ConfigResponse configResponse = ConfigResponse.load(context);
        String shortName = "";
        // The short name stays empty when the stored config has no paired wallpaper, so the app or
        // store link then carries an empty shortName.
        if (!configResponse.isEmpty() && configResponse.hasPairedLW()) {
            shortName = configResponse.pairedLW.shortname;
        }
        // When the live wallpaper app is installed it opens on that wallpaper's detail screen;
        // otherwise its store page opens with a referrer naming this keyboard package.
        if (isPackageInstalled(context, Constants.LIVE_WALLPAPER_PACKAGE)) {
            jumpWaveLiveWallpaper(context, "detail", shortName);
        } else {
            String referrerStub = "referrer=utm_source%3D" + ThemeUtils.getKeyboardPackageName() + "%26utm_medium%3Dkbt_setLWButton%26shortName%3D" + shortName;
            Uri uri = Uri.parse(Constants.WAVE_LIVE_WALLPAPER_PLAY_URL + "&" + referrerStub);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(uri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (i.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(i);
            }
        }
    }

    /**
     * Disabling the buttons first keeps taps during the finish animation from starting more
     * screens.
     */
    private void exitApp() {
        disableNavButtons();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both subjects must exist before the deferred app link callback or the config callback
        // below can emit into them.
        configSubject = BehaviorSubject.create();
        deepLinkSubject = PublishSubject.create();
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        // Deferred app links go through processDeepLink, the same path as links found on the
        // launch intent in onResume.
        AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> processDeepLink(appLinkData));

        InstalledAppRepository.get().setContext(this);
        InstalledAppRepository.get().fetchInstalledApps("app onCreate()");

        AppInstallUtils.init(this);
        // The launch counter is reset to zero each time this activity is created.
        ThemeSettings.setLaunchCounter(this, 0);

        setContentView(R.layout.activity_main);

        // Read by the splash loop: after recreation the app does not wait for a startup ad again.
        restoredFromState = savedInstanceState != null;

        callScreenContainer = (ViewGroup) findViewById(R.id.animatedCallScreen);

        // The container and the hidden button share one listener, so the drawer's call screen item
        // (which clicks the button) logs the same way as the container.
        callScreenContainer.setOnClickListener(csaClickListener);
        callScreenButton = (Button) findViewById(R.id.btn_csa);
        callScreenButton.setOnClickListener(csaClickListener);
        callScreenButton.setVisibility(View.GONE);

        // Runs the rating notification once, 10 minutes (600000 ms) after creation, on the Timer
        // thread, unless the activity is destroyed first.
        timer.schedule(timerTask, 10 * 60 * 1000);

        // The view model survives configuration changes; both observers below are tied to this
        // activity's lifecycle and stop when it is destroyed.
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);

        mainViewModel.getLoading().observe(this, loadingObserver);
        mainViewModel.getNextAction().observe(this, nextActionObserver);

        // init runs only after both observers are attached, so its first emissions are delivered.
        mainViewModel.init();

        rewardsViewModel = ViewModelProviders.of(this).get(RewardsViewModel.class);

        initAnalytics();

        callScreenHelper = new AnimationDownloader(this);

        // Runs whenever a config arrives: it sets the CDN, then pushes the config into
        // configSubject, which unblocks subscribeDeepLinkStream.
        ConfigManager.get().onAvailableRequest(this, (ConfigResponse mDetailedInfo) -> {
            Log.d("Main", "onAvailableRequest " + mDetailedInfo);
            ImagePaths.setCdn(this, mDetailedInfo.cdn);
            configSubject.onNext(mDetailedInfo);

            // cache more live wallpapers and their reward items
            if (mDetailedInfo.hasMoreLivewallpapers()) {
                // The wallpaper list and the reward items are cached only when nothing is stored
                // yet, so the first config's list is kept and later configs do not overwrite it.
                List<AppAttrib> cachedLw = ThemeSettings.readMoreWallpapers(this);
                if (cachedLw == null || cachedLw.size() <= 0) {
                    ThemeSettings.saveMoreWallpapers(this, mDetailedInfo.more_lw);
                }
                // Every cached wallpaper starts as one locked, unclaimed, unseen and unapplied
                // reward item.
                List<RewardItem> cachedCoins = ThemeSettings.readRewardItems(this);
                if (cachedCoins == null || cachedCoins.size() <= 0) {
                    List<RewardItem> list = new ArrayList<>();
                    for (AppAttrib app : mDetailedInfo.more_lw) {
                        RewardItem.Builder builder = RewardItem.builder();
                        builder.setAttrib(app);
                        builder.setUnlocked(false);
                        builder.setClaimed(false);
                        builder.setSeen(false);
                        builder.setApplied(false);
                        list.add(builder.build());
                    }
                    ThemeSettings.saveRewardItems(this, list);
                }
            }

            // notify when the splash screen is not showing
            try {
                // onLoadingScreenReady is called only when no splash screen is visible at that
                // moment.
                View sv = findViewById(R.id.loadingScreen);
                boolean isSplashScreen = (sv != null && sv.getVisibility() == View.VISIBLE);
                if (!isSplashScreen) {
                    onLoadingScreenReady();
                }
            } catch (Exception e) {
                Log.e("Main", "onAvailableRequest", e);
            }
            // enable paired call screen animation settings
            if (mDetailedInfo.hasPairedCSA()) {
                CallScreenSettings.refreshPairedAnimation(this);
            }
        });
        initPlaceholderConfig();

        oneDayCheck = new OneTimeCheck(this, "one_day_after", TimeUnit.DAYS.toMillis(1 * 1000));
        if (oneDayCheck.isDue()) {
            oneDayCheck.markDone();
        }

        // If the interstitial variant is active this stays the shared instance; otherwise
        // onRemoteConfigReady replaces it with a freshly loaded ad.
        startupFullscreenAd = NativeFullscreenAd.current;

        // AppState's activity state is what the deferred callbacks check (resumed, paused) before
        // showing dialogs or ads.
        AppState.get().activityState = AppState.ActivityState.Created;
        // Views must be bound before setupConsent, because its shortcut path calls
        // setupNavigationDrawer, which uses the toolbar and drawer fields.
        initViews();
        setupConsent();

        scheduleWaveNotifications();

        // The overlay stays up until hideStartLoading runs: after the splash, offline, or when a
        // deferred startup finishes in onResume.
        showStartLoading();

        // The install listener only logs each status; it is unregistered in onDestroy.
        splitInstallManager = SplitInstallManagerFactory.create(this);
        splitInstallListener = state -> {
            Log.d("Main", "moduleInstallListener - state.status() " + state.status());
            switch (state.status()) {
                case SplitInstallSessionStatus.UNKNOWN:
                    Log.d("Main", "moduleInstallListener - Status UNKNOWN");
                    break;
                case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                    Log.d("Main", "moduleInstallListener - Status REQUIRES_USER_CONFIRMATION");
                    break;
                case SplitInstallSessionStatus.INSTALLED:
                    Log.d("Main", "moduleInstallListener - Status INSTALLED");
                    break;
                case SplitInstallSessionStatus.FAILED:
                    Log.d("Main", "moduleInstallListener - Install failed with error " + state.errorCode());
                    break;
            }
        };
        splitInstallManager.registerListener(splitInstallListener);
        // If either the keyboard theme or the wallpaper is not ready, the theme is reset.
        if (!mainViewModel.isKeyboardThemeReady() || !mainViewModel.isWallpaperReady()) {
            mainViewModel.resetTheme();
        }
        // The color comes from an earlier deep link. Every creation with a real color bumps the
        // count, and the test event is logged only while the returned count is 3 or less.
        String firebaseColorValue = ThemeSettings.getColor(this);
        if (StringUtils.isNotEmpty(firebaseColorValue)) {
            if (!"nocolor".equals(firebaseColorValue)) {
                int mainActivitySession = ThemeSettings.incrementDeeplinkCount(this);
                if (mainActivitySession <= 3) {
                    logTestDeeplink();
                }
            }
        }
    }

    private void initPlaceholderConfig() {
    }

    /**
     * The state is set to Destroyed first so any callback still running sees it. The timer is
     * cancelled so the rating notification cannot fire after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        AppState.get().activityState = AppState.ActivityState.Destroyed;
        splitInstallManager.unregisterListener(splitInstallListener);
        timer.cancel();
        if (ccpaDisposable != null && !ccpaDisposable.isDisposed()) {
            ccpaDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes the has*Intent checks and processIntent read the new one;
        // restartMainActivity arrives here through SINGLE_TOP.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        AppState.get().activityState = AppState.ActivityState.Paused;
        // The AppState update lets a splash that finishes while paused set startupAdPending
        // instead of showing an ad behind another screen.
        disposeSubscriptions();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Main", "onResume");
        AppState.get().activityState = AppState.ActivityState.Resumed;
        // AutoDispose scoped without an explicit event disposes this subscription at the matching
        // ON_PAUSE, which is why it is resubscribed on each resume.
        subscribeDeepLinkStream();
        // Subscribing before reading the link matters: deepLinkSubject keeps nothing, so an event
        // emitted before the subscription would be lost.
        fetchFacebookDeepLink();

        DailyReceiver.schedule(this);
        // Shows a consent dialog that checkCcpa or requestGdprConsent had to defer because the
        // activity was not resumed.
        if (consentPending) {
            consentPending = false;
            consentHelper.showConsentDialog(getSupportFragmentManager());
        }
        // The startup ad could not be shown while paused, so it is tried again: native fullscreen
        // first, then interstitial. If neither is ready, or the ad can't be shown, the main screen
        // is opened through the startupPending block below.
        if (startupAdPending) {
            startupAdPending = false;
            // If show() fails, startupPending is set, so the block below opens the main screen in
            // this same resume.
            if (startupFullscreenAd.isLoaded()) {
                startupPending = !startupFullscreenAd.show();
            } else if (mainViewModel.isInterstitialReady()) {
                showInterstitialAd();
            } else {
                startupPending = true;
            }
        }

        // Both early returns keep startupPending true, so a later resume retries. Returning here
        // also skips enabling the buttons and refreshing the badge.
        if (startupPending) {
            // prompt for overlay (draw over other apps) permission first
            if (checkOverlayPermission()) {
                askForDrawPermissionIfNeeded();
                startupPending = true;
                return;
            }
            if (hasRewardIntent()) {
                processRewardPopupIntent();
                startupPending = true;
                return;
            }
            // The flag is cleared before initMainScreen, so a resume during it does not run
            // startup a second time.
            startupPending = false;
            hideStartLoading();
            initMainScreen();
        }

        // Enabling the buttons undoes disableNavButtons from exitApp, in case the activity resumes
        // after an exit was started.
        setNavButtonsEnabled();
        updateRewardBadge();

        // Cleared before the toast so it shows once per successful result.
        if (wallpaperSetPending) {
            wallpaperSetPending = false;
            Toast.makeText(this, R.string.wallpaper_set_success, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing unless the launch intent carries the reward extra.
     */
    private void processRewardPopupIntent() {
        if (!hasRewardIntent()) {
            Log.d("Main", "processRewardPopupIntent - not launched from reward. Skipping.");
            return;
        }
        Log.d("Main", "processRewardPopupIntent");
        // Asks for the wallpaper screen; when nextActionObserver opens WallpaperActivity, this
        // flag makes it add the reward extra and open the rewards page.
        rewardPending = true;
        mainViewModel.showWallpaperDetail(false);
        // Clearing the intent makes hasRewardIntent false, so the next onResume opens the main
        // screen instead of handling the reward again.
        setIntent(null);
        getHelper(this).logRewardPopup();
    }

    /**
     * Back first closes an open drawer. Until the splash finishes it is ignored. After that it
     * either exits or shows one reminder for the first step of the flow the user has not done yet.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        if (!splashFinished) {
            Log.d("Main", "onBackPressed - Splash Loading not finished yet. Skipping.");
            return;
        }
        boolean wkInstalled = isWaveKeyboardInstalled(this);
        boolean isMainFeatureLw = ThemeSettings.isMainFeatureLw(this);
        boolean isSetKeyboardClicked = ThemeSettings.isSetKeyboardClicked(this);
        boolean isGetKeyboardClicked = ThemeSettings.isGetKeyboardClicked(this);
        boolean isSetWallpaperClicked = ThemeSettings.isSetWallpaperClicked(this);
        boolean isApplyWallpaperClicked = ThemeSettings.isApplyWallpaperClicked(this) || ThemeSettings.isPopupExitApplyLwClicked(this);
        Log.d("Main", "onBackPressed -\n" +
            " isWaveKeyboardInstalled" + " " + wkInstalled + "\n" +
            " isMainFeatureLw" + " " + isMainFeatureLw + "\n" +
            " isSetKeyboardClicked" + " " + isSetKeyboardClicked + "\n" +
            " isGetKeyboardClicked" + " " + isGetKeyboardClicked + "\n" +
            " isSetWallpaperClicked" + " " + isSetWallpaperClicked + "\n" +
            " isApplyWallpaperClicked" + " " + isApplyWallpaperClicked + "\n");
        // With reminders off, the app exits only if the companion keyboard is installed; otherwise
        // the exit dialog offers its download.
        if (!ExitReminderSplit.get().enabled) {
            if (wkInstalled) {
                exitApp();
            } else {
                showExitDialog();
            }
        } else {
            // Live wallpaper flow: set wallpaper → apply wallpaper → set keyboard → install
            // keyboard. Example: wallpaper set but not applied shows WALLPAPER_APPLY with source
            // "2". The free keyboard flow below works the same way, starting from the keyboard.
            if (isMainFeatureLw) {
                if (!isSetWallpaperClicked) {
                    showForgotApplyWallpaperDialog(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_DETAIL, "1", true);
                } else if (isSetWallpaperClicked && !isApplyWallpaperClicked) {
                    showForgotApplyWallpaperDialog(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "2", true);
                } else if (isSetWallpaperClicked && isApplyWallpaperClicked && !isSetKeyboardClicked) {
                    showForgotApplyKeyboardDialog(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DETAIL, "3", true);
                } else if (isSetWallpaperClicked && isApplyWallpaperClicked && isSetKeyboardClicked && !wkInstalled) {
                    showForgotApplyKeyboardDialog(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "5", true);
                } else {
                    exitApp();
                }
            } else {
                // Free keyboard
                if (!isSetKeyboardClicked) {
                    // The strings "1"–"11" passed as source identify which branch showed the
                    // dialog.
                    showForgotApplyKeyboardDialog(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DETAIL, "6", true);
                } else if (isSetKeyboardClicked && !isGetKeyboardClicked && !wkInstalled) {
                    showForgotApplyKeyboardDialog(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "7", true);
                } else if (isSetKeyboardClicked && !isGetKeyboardClicked && wkInstalled && !isSetWallpaperClicked) {
                    showForgotApplyWallpaperDialog(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_DETAIL, "8", true);
                } else if (isSetKeyboardClicked && !isGetKeyboardClicked && wkInstalled && isSetWallpaperClicked && !isApplyWallpaperClicked) {
                    showForgotApplyWallpaperDialog(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "9", true);
                } else if (isSetKeyboardClicked && isGetKeyboardClicked && !isSetWallpaperClicked) {
                    showForgotApplyWallpaperDialog(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_DETAIL, "10", true);
                } else if (isSetKeyboardClicked && isGetKeyboardClicked && isSetWallpaperClicked && !isApplyWallpaperClicked) {
                    showForgotApplyWallpaperDialog(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "11", true);
                } else {
                    exitApp();
                }
            }
        }
    }

    /**
     * Converts millisecond differences to seconds. Example: gdprStartMillis 1000 and
     * consentTimeMillis 2500 give elapsedGDPR 1.5 s.
     */
    private void logProfiling() {
        float elapsedGDPR = (float) (consentTimeMillis - gdprStartMillis) / 1000;
        Log.d("Main", "logProfiling - elapsedGDPR " + elapsedGDPR + " s");
        float elapsedLoading = (float) (loadDoneTimeMillis - gdprStartMillis) / 1000;
        Log.d("Main", "logProfiling - elapsedLoading " + elapsedLoading + " s");
    }

    /**
     * Receives each ad result from the view model's LiveData. A null or error result is skipped,
     * and so is a result from another network, since these views only render AdMob formats.
     */
    private void showNativeAd(AdResult adResult) {
        Log.d("Main", "displayAd");
        if (adResult == null || adResult.isError()) {
            Log.d("Main", "displayNative - error. Skipping.");
            return;
        }
        if (adResult.isOtherNetwork()) {
            return;
        }
        // App-install results go to showAdmobNativeAd; content results carry a unified ad and go
        // to showAdmobContentAd.
        if (adResult.isAppInstallAd()) {
            AppInstallAdResult appInstallAdResult = (AppInstallAdResult) adResult;
            showAdmobNativeAd(appInstallAdResult.appInstallAd);
        } else if (adResult.isContentAd()) {
            ContentAdResult contentAdResult = (ContentAdResult) adResult;
            showAdmobContentAd(contentAdResult.contentAd);
        }
    }

    /**
     * Kept in a field so onStart can remove this exact observer when native ads are switched off.
     */
    private Observer<AdResult> adObserver = this::showNativeAd;

    /**
     * With tracking off, none of the SDKs is enabled here and analyticsTracker stays null, so
     * sendGaEvent drops events.
     */
    private void initAnalytics() {
        if (!ConnectionUtils.isTrackingEnabled(this)) return;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analyticsTracker = analytics.newTracker(getString(R.string.GAnalytics));
        analyticsTracker.enableExceptionReporting(true);
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.enableAutoActivityTracking(true);
    }

    /**
     * Load content type native ad into PlusOne theme screen container.
     */
    private void showAdmobNativeAd(NativeAd nativeAd) {
        // In the plus-icon variant the ad goes into the button container and the max-height spacer
        // is hidden; otherwise it goes into the main native slot using separate content and
        // app-install layouts.
        Log.d("Main", "displayAdmobNative");
        View adView;
        ViewGroup adContainer;
        NativeAdPresenter presenter = new NativeAdPresenter(this);
        // inflate homecard native ad layout
        if (NativeAdSplit.get().plusIconLayout) {
            // Each call appends a view to the chosen container.
            nativeMaxHeightView.setVisibility(View.GONE);
            adContainer = nativeAdButtonContainer;
            adView = presenter.createAdView(nativeAd, R.layout.admob_native_home_plus_icon);
        } else {
            adView = presenter.inflateAdView(nativeAd, R.layout.admob_customization_native_content, R.layout.admob_customization_native_app_install);
            adContainer = (ViewGroup) findViewById(R.id.main_native_ad);
        }
        adContainer.addView(adView);
    }

    private void initViews() {
        // The testing panel and the split-variant label are hidden here; the control panel is
        // reached only through the logo taps below.
        findViewById(R.id.main_testing_cp).setVisibility(View.GONE);
        debugSplitVariantText = (TextView) findViewById(R.id.main_debug_split_variant);
        debugSplitVariantText.setVisibility(View.GONE);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        loadingOverlay = findViewById(R.id.main_loading_overlay);
        setKeyboardButton = (TextView) findViewById(R.id.set_keyboard);
        setWallpaperButton = (TextView) findViewById(R.id.set_wallpaper);
        moreThemesButton = findViewById(R.id.more_themes);
        dailyRewardButton = findViewById(R.id.main_btn_daily_reward);
        bestThemeParent = findViewById(R.id.best_theme_parent);
        bestThemeText = (TextView) findViewById(R.id.best_theme_text);
        slot3AdLogo = findViewById(R.id.main_slot3_ad_logo);
        mainIcon = (ImageView) findViewById(R.id.main_icon);
        dailyRewardHighlight = (ImageView) findViewById(R.id.main_btn_daily_reward_highlight);
        nativeMaxHeightView = findViewById(R.id.main_native_max_height);
        nativeAdButtonContainer = (ViewGroup) findViewById(R.id.main_native_ad_button);
        nativeBottomContainer = (ViewGroup) findViewById(R.id.main_native_bottom);
        mainIcon.setOnClickListener(view -> onLogoTapped());

        // The drawer stays locked closed until setupNavigationDrawer unlocks it once consent is
        // settled.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        findViewById(R.id.main_native_ad).setBackgroundResource(R.color.white);
    }

    // seven taps on the logo open the control panel
    private void onLogoTapped() {
        // The count has no time limit, so seven taps spread over any period open the panel; it
        // then restarts from zero.
        logoTapCount++;
        if (logoTapCount >= 7) {
            logoTapCount = 0;
            openControlPanel();
        }
    }

    private void openControlPanel() {
        Intent intent = new Intent(this, MainControlPanel.class);
        startActivity(intent);
    }

    /**
     * Safe to call with no subscriptions yet; the null check covers that.
     */
    private void disposeSubscriptions() {
        if (subscriptions != null) {
            subscriptions.dispose();
        }
    }

    private Observable<Boolean> mainFeatureLwStream() {
        // defer reads the setting at subscription time rather than at build time. When live
        // wallpaper is not the main feature, the stream completes without emitting.
        return Observable.defer(() -> {
            if (ThemeSettings.isMainFeatureLw(this)) {
                return Observable.just(true);
            } else {
                return Observable.empty();
            }
        });
    }

    /**
     * Emits once when the main feature is live wallpaper, checked now and again after a deep link.
     */
    private Observable<Boolean> shouldAutoDownloadWallpaper() {
        // Checks once now and once after the first deep link; because processDeepLink stores
        // mainfeature before emitting, the second check sees the new value. At most one true is
        // emitted; if neither check is true, the stream completes empty.
        return Observable.merge(mainFeatureLwStream(), deepLinkSubject.firstElement().flatMapObservable(event -> mainFeatureLwStream()))
            .filter(b -> b).firstElement().toObservable().doOnNext(b -> Log.d("Main", "shouldAutoDownloadWallpaper - onNext"));
    }

    private void subscribeDeepLinkStream() {
        // zip waits for the first auto-download signal and the first config. If the signal stream
        // completes empty, zip completes without ever calling the subscriber.
        Observable.zip(shouldAutoDownloadWallpaper(),
                configSubject.doOnNext(response -> Log.d("Main", "subscribeDeepLinkStream - configResponseStream onNext")),
                (autoDownload, response) -> {
                    Log.d("Main", "subscribeDeepLinkStream - received pair");
                    return new Pair<>(autoDownload, response);
                })
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(pair -> {
                // The guard matters because this stream is subscribed again on every resume, while
                // the flag lasts for the whole activity.
                if (liveWallpaperDownloadStarted) {
                    Log.d("Main", "subscribeDeepLinkStream - LW download started. Skipping.");
                    return;
                }

                Log.d("Main", "subscribeDeepLinkStream - Deep link detected. Config ready. Try download live wallpaper.");
                // A non-empty resource value other than "none" wins; otherwise the paired short
                // name from the server config is used, and an empty result skips the download.
                String config = getString(R.string.pairedlw);
                if (StringUtils.isEmpty(config) || "none".equals(config)) {
                    boolean isDataResponseValid = pair.second != null && pair.second.pairedLW != null
                            && StringUtils.isNotEmpty(pair.second.pairedLW.shortname);
                    if (isDataResponseValid) {
                        config = pair.second.pairedLW.shortname;
                    }
                }
                if (StringUtils.isEmpty(config)) {
                    Log.d("Main", "subscribeDeepLinkStream - Empty paired LW. Skipping.");
                    return;
                }

                // only download resources if they are missing
                String fullPkg = "com.privolor.livewallpaper." + config;
                // The package name is the live wallpaper prefix plus the short name. Example:
                // "rock" gives com.privolor.livewallpaper.rock. Resources already on disk mean
                // nothing is downloaded.
                if (AppDiskManager.appResourcesExist(this, fullPkg, config)) {
                    Log.d("Main", "subscribeDeepLinkStream - LW resources exist. Skipping.");
                } else {
                    liveWallpaperDownloadStarted = true;
                    LiveWallpaperDownloader.download(this, fullPkg);
                }
            }, e -> Log.e("Main", "subscribeDeepLinkStream", e));
    }

    /**
     * Unified ads always use the plus-icon layout in the button container, whatever the layout
     * split says.
     */
    private void showAdmobContentAd(UnifiedNativeAd contentAd) {
        Log.d("Main", "displayAdmobNative");
        NativeAdPresenter presenter = new NativeAdPresenter(this);
        // inflate homecard native ad layout
        nativeMaxHeightView.setVisibility(View.GONE);
        View adView = presenter.createUnifiedAdView(contentAd, R.layout.admob_native_home_plus_icon);
        nativeAdButtonContainer.addView(adView);
    }

    /**
     * Each click handler logs to analytics first and then asks the view model, whose UserAction
     * reaches nextActionObserver to open the screen.
     */
    private void onMoreThemesClicked() {
        lastClickSource = "more_themes";
        sendGaEvent("button_click", "more_themes", ThemeUtils.getAppPackageName());
        Bundle bundleGA = new Bundle();
        bundleGA.putString("label", "more_themes");
        getFbLogger(this).logEvent("buttonClick", bundleGA);

        mainViewModel.showMoreThemes();
    }

    /**
     * The stored set-keyboard flag is one of the inputs onBackPressed uses to choose a reminder.
     */
    private void onSetKeyboardClicked() {
        lastClickSource = "set_keyboard";
        sendGaEvent("button_click", "set_keyboard", ThemeUtils.getAppPackageName());
        Bundle bundleGA = new Bundle();
        bundleGA.putString("label", "set_keyboard");
        getFbLogger(this).logEvent("buttonClick", bundleGA);
        // Saved before navigating, so a back press right after returning already sees it.
        ThemeSettings.setSetKeyboardClicked(this);

        mainViewModel.showKeyboardDetailWithAd();
    }

    private void onBestThemeClicked() {
        lastClickSource = "best_theme";
        sendGaEvent("button_click", "free_premium_keyboard", AppUtils.getShortName(ThemeUtils.getPremiumAppName(this)));

        Bundle bundle1 = new Bundle();
        bundle1.putString("label", "free_premium_keyboard");
        getFbLogger(this).logEvent("buttonClick", bundle1);

        mainViewModel.showPremiumApp();
    }

    /**
     * Stores the set-wallpaper flag that onBackPressed and updateRewardBadge read.
     */
    private void onSetWallpaperClicked() {

        lastClickSource = "set_wallpaper";
        sendGaEvent("button_click", "set_wallpaper", ThemeUtils.getAppPackageName());
        Log.d("event", "event: buttonClick");
        Bundle bundle = new Bundle();
        bundle.putString("label", "set_wallpaper");
        getFbLogger(this).logEvent("buttonClick", bundle);
        ThemeSettings.setSetWallpaperClicked(this);

        mainViewModel.showWallpaperDetailWithAd();
    }

    /**
     * Can run from startApp (offline or after the splash) or from onResume once startupPending
     * clears. processIntent runs after the buttons are wired, so notification targets open on top
     * of a working main screen.
     */
    public void initMainScreen() {
        showAdmobAds();

        initCallScreen();
        LocalNotifier.schedule(this);

        // Reads the stored config rather than the live stream, so it works offline with whatever
        // was saved last.
        ConfigResponse configResponse = ConfigResponse.load(this);
        if (!configResponse.isEmpty() && configResponse.hasPairedLW()) {
            hasLiveWallpaper = true;
        }
        Bundle b1 = new Bundle();
        b1.putString("Screen", "main_screen");
        getFbLogger(this).logEvent("Show_Screen", b1);
        Log.d("Main", "haslive: " + hasLiveWallpaper);

        rewardBadge = findViewById(R.id.main_reward_badge);
        rewardGroup = findViewById(R.id.main_reward_group);
        rewardGroup.setOnClickListener(v -> openDailyReward());

        View rateTheme = findViewById(R.id.rate_theme);

        // In the customButtons layout variant these five buttons get no listener here.
        if (!MainLayoutSplit.get().customButtons) {
            setKeyboardButton.setOnClickListener(mainClickListener);
            setWallpaperButton.setOnClickListener(mainClickListener);
            moreThemesButton.setOnClickListener(mainClickListener);
            bestThemeParent.setOnClickListener(mainClickListener);
            dailyRewardButton.setOnClickListener(mainClickListener);
        }

        // Offline, the rate button shows an internet-required message instead of the store dialog,
        // and no event is logged.
        rateTheme.setOnClickListener(view -> {
            lastClickSource = "rate_theme";
            if (ConnectionUtils.isConnected(this)) {
                sendGaEvent("button_click", "love_this_theme", ThemeUtils.getAppPackageName());
                Bundle bundle = new Bundle();
                bundle.putString("label", "love_this_theme");
                getFbLogger(this).logEvent("buttonClick", bundle);
                showRateDialog(this);
            } else
                showSimpleDialog("no_title",
                    getString(R.string.you_need_internet), getString(R.string.text_ok));
        });

        final View bestThemeAdLogo = findViewById(R.id.best_theme_ad_logo);
        // The ad logo on the best-theme button follows the hideAdLogo split, and the button itself
        // follows PremiumAppSplit.hidden.
        if (NativeAdSplit.get().hideAdLogo) {
            bestThemeAdLogo.setVisibility(View.GONE);
        } else {
            bestThemeAdLogo.setVisibility(View.VISIBLE);
        }

        bestThemeText.setText(ThemeSettings.getBestThemeText(this));
        boolean isPremiumAppHidden = PremiumAppSplit.get().hidden;
        if (isPremiumAppHidden) {
            bestThemeParent.setVisibility(View.GONE);
        } else {
            bestThemeParent.setVisibility(View.VISIBLE);
        }

        // The third slot shows either More Themes with its ad logo or the daily reward button,
        // never both.
        boolean dailyRewardEnabled = DailyRewardSplit.get().dailyRewardMode;
        if (dailyRewardEnabled) {
            moreThemesButton.setVisibility(View.GONE);
            slot3AdLogo.setVisibility(View.GONE);
            dailyRewardButton.setVisibility(View.VISIBLE);
        } else {
            moreThemesButton.setVisibility(View.VISIBLE);
            slot3AdLogo.setVisibility(View.VISIBLE);
            dailyRewardButton.setVisibility(View.GONE);
        }

        // Recorded before processIntent, so a screen opened from a notification still counts as
        // the main screen having been seen.
        ThemeSettings.setMainScreenSeen(this, true);

        processIntent();

        updateRewardBadge();
    }

    /**
     * isRewardBlocked2 returns false, so this currently equals hasRewardIntent.
     */
    private boolean isRewardBlocked() {
        return hasRewardIntent() && !isRewardBlocked2();
    }

    private void updateRewardBadge() {
        // rewardBadge is looked up in initMainScreen, so calls from onResume or onStart before
        // that do nothing.
        if (rewardBadge == null) return;
        if (!RewardSplit.get().enabled) {
            rewardGroup.setVisibility(View.GONE);
            return;
        }

        // Coins matter only for the badge in normal mode and for the hint in daily reward mode.
        boolean hasCoins = RewardManager.hasCoins(this);
        boolean dailyRewardMode = DailyRewardSplit.get().dailyRewardMode;
        if (dailyRewardMode) {
            rewardGroup.setVisibility(View.GONE);
            rewardBadge.setVisibility(View.GONE); // No badge in daily rewards mode

            // Show hint overlay if user has coins and clicked both set buttons
            boolean hasHintEnabled = hasCoins && ThemeSettings.isSetKeyboardClicked(this) && ThemeSettings.isSetWallpaperClicked(this);
            // The sweeping hint runs only when the user has coins and has tapped both set buttons;
            // otherwise any running hint is stopped.
            if (hasHintEnabled) {
                startHintAnimation();
            } else {
                stopHintAnimation();
            }
        } else { // Normal wallpapers mode
            rewardGroup.setVisibility(View.VISIBLE);
            rewardBadge.setVisibility(hasCoins ? View.VISIBLE : View.GONE);
        }
        // The reward group always ends up hidden
        rewardGroup.setVisibility(View.GONE);
    }

    /**
     * Used by both the reward group and the daily reward button.
     */
    private void openDailyReward() {
        AppUtils.showDailyReward(getSupportFragmentManager());
    }

    private void initCallScreen() {
        refreshCallScreenSetup();
        startPhoneCallService();
    }

    private void refreshCallScreenSetup() {
        CallScreenSettings.refreshPairedAnimation(this);
    }

    /**
     * First run only: the setup flag is stored at once, so this decision runs a single time. The
     * service starts right away whenever it was already initialized or enabled.
     */
    private void startPhoneCallService() {
        if (!CallScreenSettings.isServiceInitialized(this) && !CallScreenSettings.isCallScreenEnabled(this)) {
            if (CallScreenSettings.isFirstSetupComplete(this)) {
                Log.d("Main", "startPhoneCallService - first setup complete. Skipping.");
                return;
            }
            // Start first time setup
            CallScreenSettings.setFirstSetupComplete(this, true);

            // Any other installed app under the keyboard package prefix means the call screen is
            // not set up, and because the setup flag is already stored, the service stays off on
            // later launches too.
            int appsNum = OtherAppsHelper.countOtherWallpaperApps(this, "com.privolor.keyboard");
            boolean gotOldApps = (appsNum > 0);
            if (gotOldApps) {
                Log.d("Main", "startPhoneCallService - " + appsNum + " other Wave apps installed. Skipping.");
                return;
            }
            // have permission to draw over other apps
            if (OverlayPermissionUtils.canDrawOverlays(this)) {
                // Call animations are turned on only with overlay permission; the service starts
                // either way and is marked initialized.
                Log.d("Main", "startPhoneCallService - activate caller. Deactivate other callers if exist.");
                logFbEvent("Caller_Animations_Main_Loading", "caller_activated");
                CallScreenSettings.setCallScreenEnabled(this, true);
            } else {// Missing draw over apps permission
                Log.d("Main", "startPhoneCallService - missing draw over apps. Call screen animations not enabled.");
            }
            CallScreenSettings.setServiceInitialized(this, true);
            PhoneCallService.start(this);
        } else { // Service already initialized
            // Reached when the service was initialized before or the call screen is enabled, and
            // it starts the service again on each main screen init.
            Log.d("Main", "startPhoneCallService - already enabled. Skipping.");
            PhoneCallService.start(this);
        }
    }

    private void initRemoteConfig() {
        if (AppInstallUtils.isEnabled(this)) {
            FirebaseAnalytics.getInstance(this);
        }
        // 60 minutes is 3600 s, the minimum gap between real fetches; fetches inside that window
        // use the cached values.
        long cacheExpiration = TimeUnit.MINUTES.toSeconds(60);
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        settingsBuilder.setMinimumFetchIntervalInSeconds(cacheExpiration);
        mFirebaseRemoteConfig.setConfigSettingsAsync(settingsBuilder.build());
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // addOnCompleteListener fires on failure too, so the app goes on with cached or default
        // values when fetching fails.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> onRemoteConfigReady());
    }

    private void onRemoteConfigReady() {
        // Must be set before startApp's loop, which checks it before it may stop waiting.
        configLoaded = true;
        if (!mainViewModel.isInitialized()) {
            mainViewModel.loadAds();
        }
        // The startup ad is skipped for notification launches, the skip extra, or reward launches
        // (isRewardBlocked2 is false, so any reward intent counts).
        boolean skipStartupAd = hasNotificationIntent() || hasSkipStartupAdExtra() || hasRewardIntent() && !isRewardBlocked2();
        // The interstitial variant loads through the view model; the other variant builds a native
        // fullscreen ad placed "on_start".
        if (StartupAdSplit.get().useInterstitial) {
            if (!skipStartupAd) {
                mainViewModel.loadStartupInterstitial();
            }
        } else {
            String adUnitId = getString(R.string.admob_native_fullscreen_startup);
            AdConfig2.Builder requestBuilder = AdConfig2.builder();
            requestBuilder.setPlacement("on_start");
            AdConfig2 requestInfo = requestBuilder.build();
            startupFullscreenAd = new NativeFullscreenAd(this, adUnitId, "admob_native_fs_startup", false, requestInfo);
            startupFullscreenAd.setListener(new FullscreenAdListener() {
                @Override
                public void onAdFailed() {
                    Log.w("Main", "NativeFullscreenAd - loading error");
                }

                @Override
                public void onAdLoaded() {
                    Log.d("Main", "NativeFullscreenAd - ad loaded");
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad sets startupPending, so the onResume that follows opens the
                    // main screen.
                    startupPending = true;
                    mainViewModel.onStartupAdFinished();
                }
            });
            if (!skipStartupAd) {
                startupFullscreenAd.loadAd();
            }
        }
        logVariantEvent("split_ads_testing", SplitVariants.get().variant);
        // The variant's layout is added into main_parent before the splash views are looked up by
        // initSplashViews.
        ViewGroup parent = (ViewGroup) findViewById(R.id.main_parent);
        parent.addView(LayoutInflater.from(this).inflate(MainLayoutSplit.get().layoutRes, parent, false));
        showLoadingScreen();
        initSplashViews();
        // Animations start before startApp's wait loop, so the progress bar is moving while the
        // app waits for the ad.
        startSplashAnimations();
        startApp();
    }

    /**
     * Counterpart of hideStartLoading; nothing in between hides the overlay.
     */
    public void showStartLoading() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    public void hideStartLoading() {
        Log.d("Main", "hideStartLoading ");
        loadingOverlay.setVisibility(View.GONE);
        // Hides the splash animations and the loading screen along with the overlay; each is
        // skipped if its view was never set up.
        hideSplashAnimations();
        View sv = findViewById(R.id.loadingScreen);
        if (sv != null) sv.setVisibility(View.GONE);
    }

    public void startApp() {
        // Offline, no ad can load, so the splash is skipped and the main screen opens at once.
        if (!ConnectionUtils.isConnected(this)) {
            splashFinished = true;
            hideStartLoading();
            initMainScreen();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                splashProgressSeconds = 0;

                // The intent checks are read once, before the loop; later intent changes do not
                // affect this wait.
                final boolean hasNotificationIntent = hasNotificationIntent();
                final boolean hasRewardIntent = hasRewardIntent();
                final boolean isRewardBlocked = isRewardBlocked();
                final boolean hasSkipStartupAdExtra = hasSkipStartupAdExtra();

                // wait up to 8 seconds for the startup ad, checking every 200 ms
                while (splashProgressSeconds < TIMEOUT_8S) {
                    // Each pass needs both the view model's ad status READY and a loaded startup
                    // ad (native fullscreen or interstitial).
                    AdStatus adStatus = mainViewModel.getAdStatus();
                    boolean isAdLoaded = AdStatus.READY.equals(adStatus);
                    boolean isStartupAdReady = startupFullscreenAd.isLoaded() || mainViewModel.isInterstitialReady();
                    boolean adLoaded = isAdLoaded && isStartupAdReady;
                    // Cases where no startup ad will be shown end the wait at once instead of
                    // after the full 8 s.
                    boolean showGuaranteed = hasNotificationIntent || isRewardBlocked || hasSkipStartupAdExtra
                        || restoredFromState;
                    boolean stopLoading = adLoaded || showGuaranteed;
                    if (configLoaded && stopLoading) {
                        Log.d("Main", "Second: " + splashProgressSeconds + " AD LOADED");
                        splashProgressSeconds = TIMEOUT_8S;
                    }
                    // Example: ready at 1.4 s, the counter jumps to 8, then becomes 8.2 after the
                    // next sleep, and the loop exits; with nothing ready it runs about 40 passes
                    // of 200 ms.
                    splashProgressSeconds += 0.2f;
                    SystemClock.sleep(200);
                }
                // Forces the bar to 100%, and the 400 ms pause lets that state be seen before the
                // screen changes.
                finishSplashProgress();
                SystemClock.sleep(400);

                loadDoneTimeMillis = System.currentTimeMillis();
                logProfiling();
                splashFinished = true;
                // All follow-up runs on the UI thread through mainHandler, and it rechecks
                // lifecycle state because the wait took up to 8 s.
                mainHandler.post(() -> {
                    // Stops if the activity was destroyed during the wait.
                    if (isDestroyed()) {
                        Log.d("Main", "startApp - Activity destroyed. Skipping.");
                        return;
                    }
                    // Skip for OnPause state
                    if (AppState.get().activityState.isPaused()) {
                        // The ad is not shown while paused; onResume retries through
                        // startupAdPending.
                        Log.d("Main", "startApp - Activity paused. Skipping.");
                        startupAdPending = true;
                        return;
                    }
                    // The view model's ads are loaded here if onRemoteConfigReady had not already
                    // done so.
                    if (!mainViewModel.isInitialized()) {
                        mainViewModel.loadAds();
                    }
                    // A shown fullscreen ad defers the main screen until its close listener sets
                    // startupPending and the activity resumes.
                    if (startupFullscreenAd.isLoaded()) {
                        Log.d("Main", "startupFullscreenNative.isLoaded");
                        boolean isAdShown = startupFullscreenAd.show();
                        if (isAdShown) {
                            startupPending = true;
                            return;
                        }
                    } else {
                        Log.d("Main", "startupFullscreenNative not loaded");
                    }
                    // startupPending is set before launching, so the return from the ad's activity
                    // finishes startup in onResume.
                    if (mainViewModel.isInterstitialReady()) {
                        startupPending = true;
                        showInterstitialAd();
                        return;
                    }

                    // prompt for overlay (draw over other apps) permission first
                    if (checkOverlayPermission()) {
                        // With the permission screen or the reward flow in front, the main screen
                        // waits for a later onResume.
                        askForDrawPermissionIfNeeded();
                        startupPending = true;
                    } else if (hasRewardIntent) {
                        processRewardPopupIntent();
                        startupPending = true;
                    } else {
                        hideStartLoading();
                        initMainScreen();
                    }
                });
            }
        }).start();
    }

    /**
     * Does nothing until the splash views exist.
     */
    private void finishSplashProgress() {
        if (splashProgressAnimation == null) return;
        // Set before posting, so the update listener reports the forced progress instead of
        // recomputing it from time.
        splashForcedDone = true;
        mainHandler.post(() -> splashProgressAnimation.setProgress(1));
        setSplashProgress(100);
    }

    private void hideSplashAnimations() {
        if (splashAnimation == null) return;
        splashAnimation.setVisibility(View.GONE);
        splashAnimation.cancelAnimation();
        splashProgressAnimation.setVisibility(View.GONE);
        splashProgressAnimation.cancelAnimation();
    }

    private void setSplashProgress(int percent) {
        // Clamps to 0–100 and posts the text to the UI thread, because the background thread in
        // startApp also calls this. Example: a progress of 1.2 yields 120, shown as "100%".
        if (percent < 0) percent = 0;
        if (percent > 100) percent = 100;
        final int p = percent;
        mainHandler.post(() -> splashProgressText.setText(String.valueOf(p + "%")));
    }

    private void setupConsent() {
        // A stored consent or a stored CCPA-not-required skips the network check; the drawer is
        // set up and remote config is fetched at once.
        boolean consentDone = ConnectionUtils.isConsentGiven(this) || ConnectionUtils.isCcpaNotRequired(this);
        if (consentDone) {
            setupNavigationDrawer();
            initRemoteConfig();
            return;
        }
        // The helper is created only when consent still has to be asked.
        if (consentHelper == null) consentHelper = new ConnectionUtils(this);
        checkCcpa(this);
    }

    private void checkCcpa(Context context) {
        GeoApiFactory.GeoLocationService service = GeoApiFactory.create(GeoApiFactory.GeoLocationService.class);
        getHelper(this).logEvent("ccpa_started");
        // The location lookup has 3 s to answer. Only a region name equal to "california",
        // ignoring case, requires CCPA; a null response or region counts as not required.
        ccpaDisposable = service.getGeoLocation("YOUR_GEO_API_KEY").timeout(3L, TimeUnit.SECONDS)
            .map(response -> response != null && response.getRegionName() != null
                && response.getRegionName().toLowerCase().equals("california"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ccpaRequired -> {
                // The CCPA path stores the requirement and shows the dialog, or defers it. It does
                // not call initRemoteConfig; that comes from onReceiveGdprConsentEvent when
                // consent is answered.
                if (ccpaRequired) {
                    consentTimeMillis = System.currentTimeMillis();
                    getHelper(this).logEvent("ccpa_success_required");
                    ConnectionUtils.setCcpaRequired(context, true);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // The dialog is shown only while resumed and before state is saved; otherwise
                    // consentPending hands it to onResume.
                    if (AppState.get().activityState.isResumed() && !fragmentManager.isStateSaved()) {
                        consentHelper.showConsentDialog(getSupportFragmentManager());
                    } else {
                        consentPending = true;
                    }
                    setupNavigationDrawer();
                } else {
                    // Outside California the GDPR check follows, and true tells it to store
                    // CCPA-not-required once consent is settled.
                    getHelper(this).logEvent("ccpa_success_not_required");
                    requestGdprConsent(true);
                }
            }, e -> {
                // A failed or timed-out lookup passes false, so CCPA-not-required is not stored
                // and the geolocation check runs again on the next launch.
                e.printStackTrace();
                getHelper(this).logEvent("ccpa_error");
                requestGdprConsent(false);
            });
    }

    private void requestGdprConsent(boolean ccpaNotRequired) {
        if (consentHelper == null) {
            consentHelper = new ConnectionUtils(this);
        }
        // Each outcome sets consentTimeMillis, which logProfiling compares against
        // gdprStartMillis.
        consentListener = new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus status) {
                consentTimeMillis = System.currentTimeMillis();
                // Consent is asked only when the status is UNKNOWN and the user is in the EEA or
                // the location is unknown. Every other status is stored as consent given.
                if (status == ConsentStatus.UNKNOWN && ConsentInformation.getInstance(Main.this).isRequestLocationInEeaOrUnknown()) {
                    ConnectionUtils.setGdprRequired(Main.this, true);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if (AppState.get().activityState.isResumed() && fragmentManager != null && !fragmentManager.isStateSaved()) {
                        consentHelper.showConsentDialog(getSupportFragmentManager());
                    } else {
                        consentPending = true;
                    }
                } else {
                    // The CCPA result from checkCcpa is stored only here, once GDPR no longer
                    // blocks.
                    if (ccpaNotRequired) {
                        ConnectionUtils.setCcpaNotRequired(Main.this, true);
                    }
                    ConnectionUtils.setConsentGiven(Main.this, true);
                    initRemoteConfig();
                }
                // Called on both branches; setupNavigationDrawer checks the stored flags and
                // unlocks the drawer only when one of them is set.
                setupNavigationDrawer();
            }

            // If the consent info cannot be fetched, the app goes on without storing any consent,
            // so the check runs again next launch.
            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                consentTimeMillis = System.currentTimeMillis();
                setupNavigationDrawer();
                initRemoteConfig();
            }
        };
        // Marks the start of the consent request; logProfiling measures both consent and splash
        // durations from here.
        gdprStartMillis = System.currentTimeMillis();
        consentHelper.requestConsentInfo(consentListener);
    }

    /**
     * Delivered through the EventBus only between onStart and onStop, when this activity is
     * registered. A null event counts as not granted, and remote config starts either way.
     */
    @Subscribe
    public void onReceiveGdprConsentEvent(ConnectionUtils.ConsentEvent event) {
        ConnectionUtils.setConsentGiven(this, event != null && event.granted);
        initRemoteConfig();
    }

    /**
     * Callback for nag dialog button click.
     */
    @Subscribe
    public void onExitAppEvent(ExitAppEvent ev) {
        exitApp();
    }

    /**
     * From the preview that Main hosts (forgot-apply dialog, daily rewards): opens it or applies.
     */
    @Subscribe
    public void onApplyPackage(OnApplyPackage event) {
        LiveWallpaperHelper.onApplyPackage(this, event);
    }

    /**
     * First-install setup of the notification schedule runs only while the install still counts as
     * new.
     */
    private void scheduleWaveNotifications() {
        if (WaveNotificationsHelper.isJustInstalled(this)) {
            new WaveNotificationsHelper().firstTimeInit(this);
        }
    }

    private void processIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        // When both extras are present the serialized notification wins and the local action is
        // ignored.
        if (hasNotificationIntent()) {
            if (intent.hasExtra(EXTRA_NOTIFICATION_DATA)) {
                processWaveNotificationsIntent(intent);
            } else if (intent.hasExtra(EXTRA_LOCAL_NOTIFICATION_ACTION)) {
                handleLocalNotificationAction(intent);
            }
        }

        // Intent to open call screen themes page
        if (intent.hasExtra(EXTRA_OPEN_CALL_SCREEN_THEMES)) {
            // The extra is removed before opening, so a later processIntent on the same intent
            // does not open the settings again.
            intent.removeExtra(EXTRA_OPEN_CALL_SCREEN_THEMES);
            openCallScreenSettings();
        }
    }

    /**
     * True if either notification extra is on the current intent; processDeepLink clears the
     * intent, after which this returns false.
     */
    private boolean hasNotificationIntent() {
        Intent intent = getIntent();
        if (intent == null) return false;
        return intent.hasExtra(EXTRA_NOTIFICATION_DATA) || intent.hasExtra(EXTRA_LOCAL_NOTIFICATION_ACTION);
    }

    /**
     * "A" actions open the detail screen directly; "B" actions show the reminder dialog. Any other
     * value is ignored, and the click is logged under the notification type stored in settings.
     */
    private void handleLocalNotificationAction(Intent intent) {
        String action = intent.getStringExtra(EXTRA_LOCAL_NOTIFICATION_ACTION);
        if (ACTION_OPEN_SET_WALLPAPER_SCREEN.equals(action)) {
            logNotificationClick("Notification_Remind_Lw", "A");
            mainViewModel.showWallpaperDetail(false);
        } else if (ACTION_OPEN_REMIND_LW_EXIT_POPUP.equals(action)) {
            logNotificationClick("Notification_Remind_Lw", "B");
            showForgotApplyWallpaperDialog(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "B", false);
        } else if (ACTION_OPEN_SET_KEYBOARD_SCREEN.equals(action)) {
            logNotificationClick("Notification_Remind_Kb", "A");
            mainViewModel.showKeyboardDetail(false);
        } else if (ACTION_OPEN_REMIND_KB_EXIT_POPUP.equals(action)) {
            logNotificationClick("Notification_Remind_Kb", "B");
            showForgotApplyKeyboardDialog(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "B", false);
        }
    }

    /**
     * Logging errors are caught and reported, so a failed analytics call never breaks the
     * notification flow.
     */
    private void logNotificationClick(String event, String context) {
        try {
            Bundle b1 = new Bundle();
            b1.putString("action", "click");
            b1.putString("case", context);
            b1.putString("type", ThemeSettings.getNotificationType(getApplicationContext()));
            getFbLogger(getApplicationContext()).logEvent(event, b1);
        } catch (Exception e) {
            Log.e("Main", "sendFbEvent", e);
            ErrorLogger.logException(e);
        }
    }

    /**
     * The click is logged first. Then app_screen notifications open their screen, and all other
     * types show the notification in a dialog.
     */
    private void processWaveNotificationsIntent(Intent intent) {
        WaveNotification waveNotification = (WaveNotification) intent.getSerializableExtra(EXTRA_NOTIFICATION_DATA);

        AppEventsLogger fbAnalytics = getFbLogger(this);
        if (fbAnalytics == null) {
            final String MESSAGE = "processWaveNotificationsIntent - fbLogger null";
            Log.d("Main", MESSAGE);
            ErrorLogger.log("Main", MESSAGE);
        } else {
            Bundle notificationData = WaveNotificationsHelper.createAnalyticsBundle("click", waveNotification);
            fbAnalytics.logEvent("Notification", notificationData);
        }

        // The same serialized object is passed on as the dialog's argument under the same key.
        Bundle intentExtras = new Bundle();
        intentExtras.putSerializable(EXTRA_NOTIFICATION_DATA, waveNotification);

        // Open the target screen, or show the notification dialog when there is none
        if ("app_screen".equals(waveNotification.type)) {
            // Only "more_themes" opens a screen; "new", "top", "local", "custom_theme" and any
            // unlisted screen do nothing here.
            switch (waveNotification.screen) {
                case "new":
                case "top":
                case "local":
                case "custom_theme":
                    break;
                case "more_themes":
                    Intent theme = new Intent(this, MoreThemesActivity.class);
                    startActivity(theme);
                    break;
            }
        } else {
            // The dialog is skipped and logged when the activity is destroyed or its state is
            // saved, since showing it then would throw.
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (!isDestroyed() && !fragmentManager.isStateSaved()) {
                WaveNotificationDialog dialog = new WaveNotificationDialog();
                dialog.setArguments(intentExtras);
                dialog.show(fragmentManager, "WaveNotificationDialog");
            } else {
                final String MESSAGE = "processNotificationsIntent - activity destroyed. Skipping notification dialog.";
                Log.d("Main", MESSAGE);
                ErrorLogger.log("Main", MESSAGE);
            }
        }
    }

    /**
     * Like the other log helpers here, a logging failure is caught and reported instead of thrown.
     */
    private void logFbEvent(String event, String action) {
        try {
            Bundle b = new Bundle();
            b.putString("action", action);
            getFbLogger(this).logEvent(event, b);
        } catch (Exception e) {
            Log.e("Main", "sendFbEvent", e);
            ErrorLogger.logException(e);
        }
    }

    private void logVariantEvent(String event, String variant) {
        try {
            Bundle b = new Bundle();
            b.putString("variant", variant);
            getFbLogger(this).logEvent(event, b);
        } catch (Exception e) {
            Log.e("Main", "sendFbEvent", e);
            ErrorLogger.logException(e);
        }
    }

    /**
     * Logged both from onCreate (for the first three sessions with a color) and from
     * processDeepLink.
     */
    private void logTestDeeplink() {
        try {
            getFbLogger(this).logEvent("test_deeplink");
        } catch (Exception e) {
            Log.e("Main", "sendTestDeeplinkFbEvent", e);
            ErrorLogger.logException(e);
        }
    }

    /**
     * Stores the link's settings, logs them, and only then emits to deepLinkSubject, so
     * subscribers that recheck the main feature see the new values. Any failure is wrapped and
     * reported, never thrown.
     */
    private void processDeepLink(AppLinkData appLinkData) {
        try {
            if (appLinkData == null) {
                Log.w("Main", "processDeepLink - Empty data. Skipping.");
                return;
            }
            Log.d("Main", "processDeepLink");
            // Clearing the intent drops any notification, reward or skip extras, so those checks
            // return false after a deep link.
            setIntent(null);
            Uri uri = appLinkData.getTargetUri();
            // Missing parameters give null values, which are passed to the settings setters
            // unchanged.
            String keyboardApp = uri.getQueryParameter("keyboardapp");
            ThemeSettings.setKeyboardApp(this, keyboardApp);
            String firstButton = uri.getQueryParameter("firstbutton");
            ThemeSettings.setFirstButton(this, firstButton);
            ThemeSettings.setMainFeature(this, uri.getQueryParameter("mainfeature"));
            String color = uri.getQueryParameter("color");
            ThemeSettings.setColor(this, color);
            // A real color (not empty or "nocolor") logs the test event and bumps the same counter
            // that onCreate reads.
            if (StringUtils.isNotEmpty(color) && !"nocolor".equals(color)) {
                logTestDeeplink();
                ThemeSettings.incrementDeeplinkCount(this);
            }
            Bundle bundle = new Bundle();
            bundle.putString("label", "lw");
            getFbLogger(this).logEvent("Main_Feature_Set", bundle);
            // firstbutton becomes the user property that records whether the ad brought the user
            // in for the keyboard or the live wallpaper.
            FirebaseAnalytics.getInstance(this).setUserProperty("Ad_Type_KB_or_LW", firstButton);
            if (StringUtils.isNotEmpty(keyboardApp)) {
                Bundle appBundle = new Bundle();
                appBundle.putString("label", "keyboardapp");
                appBundle.putString("App_Name", keyboardApp);
                getFbLogger(this).logEvent("FB_Deep_Link", appBundle);
            }
            // The assignment and the test share one line; when the value is non-empty it is
            // re-encoded as UTF-8 form data. Example: "a b" becomes "a+b".
            if (StringUtils.isNotEmpty(referrerFbAd = uri.getQueryParameter("referrerfbad"))) {
                try {
                    referrerFbAd = URLEncoder.encode(referrerFbAd, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            deepLinkSubject.onNext(DeepLinkEvent.from(appLinkData));
        } catch (Exception e) {
            ErrorLogger.logException(new Exception("Deeplink error", e));
        }
    }

    /**
     * Reads an app link from the current intent on each resume; processDeepLink clears that
     * intent, so the same link is not handled again.
     */
    private void fetchFacebookDeepLink() {
        try {
            AppLinkData appLinkData = AppLinkData.createFromActivity(this);
            if (appLinkData != null) {
                processDeepLink(appLinkData);
            }
        } catch (Exception e) {
            ErrorLogger.logException(new Exception("Deeplink error", e));
        }
    }

    /**
     * The reminder is dropped and logged if the fragment manager has already saved state.
     */
    private void showForgotApplyKeyboardDialog(ForgotApplyKeyboardDialog.NextScreen nextScreen, String source, boolean fromBack) {
        DialogFragment fragment = ForgotApplyKeyboardDialog.newInstance(nextScreen, source, fromBack);
        try {
            fragment.show(getSupportFragmentManager(), "ForgotApplyKeyboard");
        } catch (IllegalStateException e) {
            ErrorLogger.logException(e);
            Log.e("Main", "showApplyThemeReminder", e);
        }
    }

    /**
     * The wallpaper reminder is built for the paired wallpaper short name stored in settings.
     */
    private void showForgotApplyWallpaperDialog(ForgotApplyWallpaperDialog.NextScreen nextScreen, String source, boolean fromBack) {
        ForgotApplyWallpaperDialog.newInstance(
            ThemeSettings.getPairedLwShortname(this), nextScreen, fromBack, source
        ).show(getSupportFragmentManager(), "ForgotApplyWallpaper");
    }

    private void showSimpleDialog(String title, String message, String button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // "no_title" is the marker for an untitled dialog; any other string is used as the title.
        if (!title.equals("no_title")) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private void showExitDialog() {
        // OK opens the keyboard's store page with an exit-dialog referrer and logs the click; the
        // negative button exits the app.
        DialogInterface.OnClickListener okListener = (dialog, which) -> {
            openUrl(this, Constants.WAVE_KEYBOARD_PLAY_URL + "&referrer=utm_source%3D" + ThemeUtils.getKeyboardPackageName()
                    + "%26utm_medium%3Dkbt_dialog_exit%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D"
                    + ThemeUtils.getAppPackageName());
            try {
                Bundle clickBundle = new Bundle();
                clickBundle.putString("type", "kb");
                clickBundle.putString("action", "click_ok");
                getFbLogger(this).logEvent("Popup_Exit", clickBundle);
            } catch (Exception e) {
                Log.e("Main", "sendFbEvent", e);
                ErrorLogger.logException(e);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_info_outline_black_18dp);
        builder.setTitle(R.string.exit_title);
        builder.setMessage(R.string.exit_message);
        builder.setPositiveButton(R.string.text_ok, okListener);
        builder.setNegativeButton(R.string.text_exit, (dialog, which) -> exitApp());
        builder.create().show();
        // The "show" event is logged right after the dialog is shown, in its own try so a logging
        // failure does not affect the dialog.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("type", "kb");
            bundle.putString("action", "show");
            getFbLogger(this).logEvent("Popup_Exit", bundle);
        } catch (Exception e) {
            Log.e("Main", "sendFbEvent", e);
            ErrorLogger.logException(e);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The action waits 200 ms after the drawer starts closing, which lets the close animation
        // run before a new screen or dialog appears.
        drawerLayout.closeDrawer(GravityCompat.START);
        // A new Handler on the UI thread runs the delayed action; item is still valid because it
        // is captured by the lambda.
        new Handler().postDelayed(() -> {
            int mainid = item.getItemId();
            switch (mainid) {
                case R.id.nav_about:
                    if (aboutDialog != null && aboutDialog.isShowing()) {
                        aboutDialog.dismiss();
                    }
                    aboutDialog = new AboutDialog(this);
                    aboutDialog.show();
                    break;
                case R.id.nav_my_data:
                    openMyData();
                    break;
                case R.id.nav_call_screen:
                    // Menu items reuse the main buttons through performClick, so they go through
                    // the same listeners and logging. For wallpapers that includes the 2 s click
                    // throttle when mainClickListener is attached.
                    callScreenButton.performClick();
                    break;
                case R.id.nav_my_wallpapers:
                    setWallpaperButton.performClick();
                    break;
            }
        }, 200);
        // Returning false tells NavigationView not to show the item as selected.
        return false;
    }

    /**
     * Re-enables what disableNavButtons turned off; the daily reward button is not in either list.
     */
    private void setNavButtonsEnabled() {
        setKeyboardButton.setEnabled(true);
        setWallpaperButton.setEnabled(true);
        moreThemesButton.setEnabled(true);
        bestThemeParent.setEnabled(true);

        callScreenContainer.setEnabled(true);
    }

    private boolean hasRewardIntent() {
        Intent intent = getIntent();
        if (intent == null) return false;
        return intent.hasExtra(EXTRA_REWARD_ACTION);
    }

    /**
     * Returns false, which makes isRewardBlocked equal hasRewardIntent and makes every reward
     * intent skip the startup ad.
     */
    private boolean isRewardBlocked2() {
        return false;
    }

    private boolean hasSkipStartupAdExtra() {
        Intent intent = getIntent();
        if (intent == null) return false;
        return intent.hasExtra(EXTRA_SKIP_STARTUP_AD);
    }

    /**
     * Returns true only when it has just opened the overlay settings screen. Callers then keep
     * startupPending and wait for askForDrawPermissionIfNeeded to bring the app back.
     */
    private boolean checkOverlayPermission() {
        // When the ad config says to skip the overlay step, this returns false and opens nothing.
        boolean skipOverlayPermission = AdConfig.getInstance().skipOverlayPermission;
        if (skipOverlayPermission) return false;
        if (!OverlayPermissionUtils.canDrawOverlays(this) && CallScreenSettings.shouldAskOverlayPermission(this)) {
            // The ask flag is cleared before opening the settings screen, so the screen is not
            // opened again on later launches.
            CallScreenSettings.setAskOverlayPermission(this, false);
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, CODE_SET_CALLSCREEN_ANIM);
            // The hint is shown 700 ms later, after the settings screen has come up.
            mainHandler.postDelayed(() -> {
                OverlayPermissionUtils.showDrawOverAppsHint(this);
            }, 700);
            return true;
        }
        return false;
    }

    private void startHintAnimation() {
        // Built on first use only; later calls reuse the same set and only reset its listener.
        if (hintAnimatorSet == null) {
            dailyRewardHighlight.setImageResource(R.drawable.overlay_hint);
            dailyRewardHighlight.setTranslationX(-1000);

            // One cycle: 1000 ms start delay, an 800 ms eased sweep from −800 to 800, then 1000 ms
            // held at −1000 off-screen, which is 2.8 s before each restart.
            ObjectAnimator translateInAnim = ObjectAnimator
                .ofFloat(dailyRewardHighlight, View.TRANSLATION_X, -800, 800);
            translateInAnim.setDuration(800);
            translateInAnim.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
            translateInAnim.setRepeatMode(ValueAnimator.RESTART);
            ObjectAnimator translateOutAnim = ObjectAnimator
                .ofFloat(dailyRewardHighlight, View.TRANSLATION_X, -1000, 1000);
            translateOutAnim.setDuration(600);
            translateOutAnim.setRepeatMode(ValueAnimator.RESTART);
            // A 1000 ms animation whose start and end are both −1000 acts as a pause with the
            // highlight off-screen.
            ObjectAnimator translateOutAnim2 = ObjectAnimator
                .ofFloat(dailyRewardHighlight, View.TRANSLATION_X, -1000, -1000);
            translateOutAnim2.setDuration(1000);
            translateOutAnim2.setRepeatMode(ValueAnimator.RESTART);

            hintAnimatorSet = new AnimatorSet();
            // The start delay applies on each start(), including every restart from
            // RestartAnimatorListener.
            hintAnimatorSet.setStartDelay(1000);
            hintAnimatorSet.playSequentially(translateInAnim, translateOutAnim2);
        }
        // Old listeners are removed first so repeated calls (each updateRewardBadge) do not stack
        // several restart listeners on the set.
        hintAnimatorSet.removeAllListeners();
        hintAnimatorSet.addListener(new RestartAnimatorListener(hintAnimatorSet));
        hintAnimatorSet.start();
    }

    private void stopHintAnimation() {
        if (hintAnimatorSet == null) return;
        // cancel() calls onAnimationCancel, which sets the listener's cancelled flag, so the
        // onAnimationEnd that follows does not restart the set.
        hintAnimatorSet.cancel();
        hintAnimatorSet.removeAllListeners();
        // Moves the highlight back off-screen to −1000, where startHintAnimation also places it
        // before its first run.
        if (dailyRewardHighlight != null) dailyRewardHighlight.setTranslationX(-1000);
    }

    /**
     * Loops an AnimatorSet by starting it again each time it ends naturally, because AnimatorSet
     * has no repeat count of its own.
     */
    private static class RestartAnimatorListener extends AnimatorListenerAdapter {
        boolean cancelled = false;
        private AnimatorSet animatorSet;

        public RestartAnimatorListener(AnimatorSet animatorSet) {
            this.animatorSet = animatorSet;
        }

        /**
         * Marks the cancel so the onAnimationEnd that follows does not restart the set.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
            animatorSet.removeListener(this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                animatorSet.start();
            }
        }
    }

    /**
     * Called after the variant layout is inflated into main_parent, so these lookups see the
     * splash views it adds.
     */
    private void initSplashViews() {
        splashAnimation = findViewById(R.id.main_splash_anim);
        splashProgressAnimation = findViewById(R.id.main_splash_progress);
        splashProgressFunnyText = findViewById(R.id.main_splash_progress_funny);
        splashProgressText = findViewById(R.id.main_splash_progress_text);
    }

    /**
     * The looping animation is decoration. The progress bar does not follow its own timeline; the
     * update listener below sets its progress from elapsed time.
     */
    private void startSplashAnimations() {
        splashAnimation.setRepeatCount(ValueAnimator.INFINITE);
        splashAnimation.setRepeatMode(ValueAnimator.RESTART);
        splashAnimation.setVisibility(View.VISIBLE);
        splashAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                if (!splashAnimationRepeated) {
                    splashAnimationRepeated = true;
                }
            }
        });
        splashAnimation.playAnimation();

        // Starts at 10% and plays once; the first start event records the start time and shows the
        // first phrase.
        splashProgressAnimation.setRepeatCount(0);
        splashProgressAnimation.setVisibility(View.VISIBLE);
        splashProgressAnimation.setProgress(0.1f);
        // 8 s becomes 8000 ms, the same limit startApp waits, so the bar reaches 100% when the
        // wait times out.
        final long splashLaunchTimeMs = TimeUnit.SECONDS.toMillis(TIMEOUT_8S);
        splashProgressAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setRandomSplashText();
                splashStartMillis = System.currentTimeMillis();
                lastFunnyTextMillis = splashStartMillis;
            }
        });
        splashProgressAnimation.addAnimatorUpdateListener(animation -> {
            // After a forced finish, the listener only mirrors the bar's real progress, rounded
            // up. Example: 0.991 shows "100%".
            if (splashForcedDone) {
                setSplashProgress((int) Math.ceil(splashProgressAnimation.getProgress() * 100));
                return;
            }
            // Updates that arrive before onAnimationStart has recorded the start time are ignored.
            if (splashStartMillis <= 0) return;
            long now = System.currentTimeMillis();
            long playDuration = now - splashStartMillis;

            // Show new text every few seconds
            if (now - lastFunnyTextMillis > 2400) {
                lastFunnyTextMillis = now;
                setRandomSplashText();
            }

            // Example: 2000 ms elapsed gives 2000 / 8000 = 0.25, so the bar is at a quarter and
            // the text reads "25%". A new phrase replaces the old one whenever more than 2400 ms
            // have passed since the last change.
            float progress = (float) playDuration / splashLaunchTimeMs;
            splashProgressAnimation.setProgress(progress);
            setSplashProgress((int) (progress * 100));
        });
        splashProgressAnimation.playAnimation();
    }

    /**
     * Picks a random string resource from StartupPhrases and posts it to the UI thread, since it
     * can be called from animator callbacks.
     */
    private void setRandomSplashText() {
        int index = new Random().nextInt(StartupPhrases.texts.length);
        final int txt = StartupPhrases.texts[index];
        mainHandler.post(() -> splashProgressFunnyText.setText(txt));
    }

    private void askForDrawPermissionIfNeeded() {
        // Waits, through OverlayPermissionUtils, on a fresh permission check for each poll. Any
        // value it emits, granted or not, restarts this activity, and the subscription is disposed
        // on ON_DESTROY.
        OverlayPermissionUtils.awaitPermission(Observable.defer(() -> {
                boolean hasOverlayPermission = OverlayPermissionUtils.canDrawOverlays(this);
                return Observable.just(hasOverlayPermission);
            }))
            .observeOn(AndroidSchedulers.mainThread())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(granted -> restartMainActivity(), e -> {
                Log.e("Main", "askForDrawPermissionIfNeeded", e);
            }, () -> {
            });
    }

    /**
     * Brings the main screen back to the top after the overlay permission check.
     */
    private void restartMainActivity() {
        // CLEAR_TOP with SINGLE_TOP brings back the running instance through onNewIntent instead
        // of creating a new one. Its onResume then still has startupPending and finishes startup,
        // with the ask flag now cleared.
        Intent intent = new Intent(this, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openWallpaperActivity(boolean showInterstitial) {
        // All streams held by StreamManager are disposed before the wallpaper screen opens.
        StreamManager.getInstance().disposeAll();
        Intent intent = new Intent(this, WallpaperActivity.class);
        intent.putExtra(EXTRA_SHOW_INTERSTITIAL, showInterstitial);
        // A pending reward opens the rewards page and marks the intent, then clears itself so the
        // next wallpaper open is a normal one.
        if (rewardPending) {
            rewardsViewModel.openRewardsPage();
            intent.putExtra(EXTRA_REWARD_ACTION, true);
            rewardPending = false;
        }
        // the screen hands back the system's answer when it applies a live wallpaper
        startActivityForResult(intent, CODE_SET_WALLPAPER);
    }

    private void openMyData() {
        mainViewModel.showMyData();
    }

    /**
     * Callback for call button screen settings button.
     */
    private final View.OnClickListener csaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendGaEvent("button_click", "csa_settings", ThemeUtils.getAppPackageName());
            Bundle bundleGA = new Bundle();
            bundleGA.putString("label", "csa_settings");
            getFbLogger(Main.this).logEvent("buttonClick", bundleGA);
            openCallScreenSettings();
        }
    };

    /**
     * Reached from the call screen container, the hidden button and the open-call-screen intent
     * extra.
     */
    private void openCallScreenSettings() {
        Intent intent = new Intent(this, CallScreenAnimationsSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both wallpaper request codes count as the wallpaper path; only RESULT_OK writes which of
        // the two succeeded.
        boolean gotSystemWallpaperResult = (CODE_SET_WALLPAPER == requestCode ||
            CODE_SET_WALLPAPER_ANDROID_N == requestCode);
        if (gotSystemWallpaperResult) {
            if (requestCode == CODE_SET_WALLPAPER && resultCode == RESULT_OK) {
                PrefsStore.putString(this, "wallpaper_set", "default");
            } else if (requestCode == CODE_SET_WALLPAPER_ANDROID_N && resultCode == RESULT_OK) {
                PrefsStore.putString(this, "wallpaper_set", "alternate");
            }
            // The stored short name is logged as selected even when the user cancelled.
            String shortname = PrefsStore.getString(this, "wallpaper_shortname");
            onWallpaperSelected(shortname);
            if (RESULT_OK == resultCode) {
                wallpaperSetPending = true;
            }
        }
        // Any result from the interstitial, even a cancel, sets startupPending so the onResume
        // that follows opens the main screen.
        if (REQUEST_CODE_STARTUP_AD == requestCode) {
            startupPending = true;
            // Only RESULT_OK, which counts here as a click on the ad, tells the view model that
            // the startup ad finished.
            boolean clicked = (RESULT_OK == resultCode);
            if (clicked) {
                mainViewModel.onStartupAdFinished();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isClickTooSoon() {
        long nowMillis = System.currentTimeMillis();
        // Example: a click at 10.0 s is accepted, one at 11.5 s is rejected without moving the
        // timestamp, and one at 12.1 s is accepted.
        boolean tooSoon = TimeUnit.SECONDS.toMillis(2) > (nowMillis - lastClickMillis);
        if (tooSoon) {
            return true;
        } else {
            lastClickMillis = nowMillis;
            return false;
        }
    }

    /**
     * One throttled listener for all five main buttons; it dispatches on the view id.
     */
    private final View.OnClickListener mainClickListener = view -> {
        if (isClickTooSoon()) return;
        switch (view.getId()) {
            case R.id.set_keyboard:
                onSetKeyboardClicked();
                break;
            case R.id.set_wallpaper:
                onSetWallpaperClicked();
                break;
            case R.id.more_themes:
                onMoreThemesClicked();
                break;
            case R.id.best_theme_parent:
                onBestThemeClicked();
                break;
            case R.id.main_btn_daily_reward:
                openDailyReward();
                break;
        }
    };

    public void onLoadingScreenReady() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and removal in onStop limit EventBus callbacks (consent, exit, apply)
        // to the time the activity is started.
        EventBus.register(this);
        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().onStart(this);
        }
        // Only states not yet initialized pass the filter. An error state is marked initialized
        // and the badge is refreshed; other states are ignored here.
        rewardsViewModel.getUiState()
            .filter(state -> !state.initialized)
            .observeOn(AndroidSchedulers.mainThread())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(state -> {
                if (state.error) {
                    state.initialized = true;
                    updateRewardBadge();
                }
            }, e -> {
                Log.e("Main", "getUiStateStream", e);
            });

        // When native ads have been removed, the observer is detached so later results are not
        // drawn, and the button container is emptied and hidden but keeps its space.
        final SplitVariants splitVariants = SplitVariants.get();
        if (splitVariants.removeNativeAds && ThemeSettings.isNativeAdRemoved(this)) {
            mainViewModel.getNativeAdResult().removeObserver(adObserver);
            if (nativeAdButtonContainer != null) {
                nativeAdButtonContainer.removeAllViews();
                nativeAdButtonContainer.setVisibility(View.INVISIBLE);
            }
        }

        // While an ad or permission step is pending, the loading overlay is hidden on the way back
        // so it does not cover the screen.
        if (startupPending) {
            hideStartLoading();
        }
    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().onStop();
        }
        // The call screen helper is released on each stop; it was created once in onCreate.
        if (callScreenHelper != null) {
            callScreenHelper.release();
        }
        super.onStop();
    }

    /**
     * The variants are checked in order: right-side native, then bottom native, then bottom
     * banner, and the first match wins; with none set, no main screen ad is set up here.
     */
    private void showAdmobAds() {
        SplitVariants remoteConfig = SplitVariants.get();
        boolean toRight = remoteConfig.nativeToRight;
        boolean oldToRight = remoteConfig.nativeOldToRight;

        // Only the right-side variants observe the view model's native ad results.
        if (toRight || oldToRight) {
            nativeBottomContainer.setVisibility(View.GONE);
            mainViewModel.getNativeAdResult().observe(this, adObserver);
        } else if (remoteConfig.bottomNative) {
            nativeMaxHeightView.setVisibility(View.GONE);
            nativeBottomContainer.setVisibility(View.INVISIBLE);
            showBottomNativeAd();
        } else if (remoteConfig.bottomBanner) {
            nativeMaxHeightView.setVisibility(View.GONE);
            nativeBottomContainer.setVisibility(View.INVISIBLE);
            showBottomBannerAd();
        }
    }

    private void showBottomNativeAd() {
    }

    private void showBottomBannerAd() {
    }

    /**
     * Its result comes back in onActivityResult under REQUEST_CODE_STARTUP_AD.
     */
    private void showInterstitialAd() {
        startActivityForResult(InterstitialAdActivity.createIntent(this), REQUEST_CODE_STARTUP_AD);
    }

    /**
     * Runs on the Timer thread ten minutes after onCreate. It posts at most once per install,
     * because the preference is written after the first post, and only when the older keyboard
     * package is installed.
     */
    public void showRatingNotification() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getString("rating_notification", "").equals("")
                && isPackageInstalled(this, Constants.WAVE_KEYBOARD_PACKAGE)) {
            AndroidChannelCreator.createChannels(this);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, AndroidChannelCreator.CHANNEL_REMINDERS);
            builder.setSmallIcon(R.drawable.ic_stat_default);
            builder.setColor(getResources().getColor(R.color.w_color));
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            builder.setAutoCancel(true);
            builder.setContentTitle(getString(R.string.noti_rate_title));
            builder.setContentText(getString(R.string.noti_rate_second_half));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + ThemeUtils.getKeyboardPackageName()));
            // Tapping the notification opens this theme's keyboard page in the store.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(12345, builder.build());
            // The stored value is what the empty-string check above looks for, so the notification
            // is never posted twice.
            preferences.edit().putString("rating_notification", "1").apply();
        }
    }

    /**
     * Sends the same event to three analytics SDKs, each in its own try, so one failing SDK does
     * not block the others.
     */
    private void onWallpaperSelected(String shortname) {
        Bundle bundle = new Bundle();
        bundle.putString("shortName", shortname);
        bundle.putString("screen", "popup_exit");
        try {
            getFbLogger(this).logEvent("WallpaperSet", bundle);
        } catch (Exception e) {
            Log.e("Main", "onWallpaperSelected", e);
            ErrorLogger.logException(e);
        }

        try {
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(this);
            fa.logEvent("WallpaperSet", bundle);
        } catch (Exception e) {
            Log.e("Main", "onWallpaperSelected", e);
            ErrorLogger.logException(e);
        }

        Map<String, String> params = new HashMap<>();
        params.put("shortName", shortname);
        params.put("screen", "popup_exit");
        try {
            FlurryAgent.logEvent("WallpaperSet", params);
        } catch (Exception e) {
            Log.e("Main", "onWallpaperSelected", e);
            ErrorLogger.logException(e);
        }
    }

    /**
     * Drives the loadingOverlay view, which is a different view from the main_loading_overlay used
     * by showStartLoading and hideStartLoading.
     */
    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean loading) {
            // A null value counts as not loading, so the overlay is hidden.
            loading = loading == null ? false : loading;
            final int visibility = loading ? View.VISIBLE : View.GONE;
            final LinearLayout loadingOverlay = findViewById(R.id.loadingOverlay);
            mainHandler.post(() -> loadingOverlay.setVisibility(visibility));
        }
    };

    /**
     * Turns each UserAction from the view model into a screen; the *_INTERSTITIAL and *_NATIVE_FS
     * pairs both open the target with showInterstitial true.
     */
    private final Observer<MainViewModel.UserAction> nextActionObserver = new Observer<MainViewModel.UserAction>() {
        @Override
        public void onChanged(MainViewModel.UserAction next) {
            Log.d("Main", "nextActionObserver - next " + next);
            if (next == null) {
                Log.d("Main", "nextActionObserver - next screen is null. Skipping.");
                return;
            }

            switch (next) {
                case MY_DATA:
                    Intent intent = new Intent(Main.this, MyDataActivity.class);
                    startActivity(intent);
                    break;
                case PREMIUM_APP:
                    // The detail split decides between an in-app fragment and a direct store link;
                    // only the store link path logs the click events here.
                    if (PremiumDetailSplit.get().showDetail) {
                        PremiumAppDetailFragment fragment = new PremiumAppDetailFragment();
                        // the fragment reads the ad from Main's view model, as in PremiumAppActivity
                        ViewModelProviders.of(Main.this).get(PremiumAppViewModel.class).refreshDetailAd();
                        fragment.show(getSupportFragmentManager(), "WallpaperDetailFragV2");
                    } else {
                        openPremiumPage(Main.this);
                        sendGaEvent("button_click", "free_premium_keyboard", AppUtils.getShortName(ThemeUtils.getPremiumAppName(Main.this)));

                        Bundle bundle = new Bundle();
                        bundle.putString("label", "free_premium_keyboard");
                        getFbLogger(Main.this).logEvent("buttonClick", bundle);
                    }
                    break;
                case MORE_THEMES_INTERSTITIAL:
                case MORE_THEMES_NATIVE_FS:
                    openMoreThemes(true);
                    break;
                case MORE_THEMES:
                    openMoreThemes(false);
                    break;
                case WALLPAPER_DETAIL_INTERSTITIAL:
                case WALLPAPER_DETAIL_NATIVE_FS:
                    openWallpaperActivity(true);
                    break;
                case WALLPAPER_DETAIL:
                    openWallpaperActivity(false);
                    break;
                case KEYBOARD_DETAIL_INTERSTITIAL:
                case KEYBOARD_DETAIL_NATIVE_FS:
                    openCustomization(true);
                    break;
                case KEYBOARD_DETAIL:
                    openCustomization(false);
                    break;
            }
        }
    };

    /**
     * Disposes all StreamManager streams first, the same way openWallpaperActivity does, then
     * opens the customization screen.
     */
    private void openCustomization(boolean showInterstitial) {
        StreamManager.getInstance().disposeAll();
        Intent intent = new Intent(Main.this, CustomizationActivity.class);
        intent.putExtra(EXTRA_SHOW_INTERSTITIAL, showInterstitial);
        startActivity(intent);
    }

    /**
     * Unlike the other two screens, More Themes opens without disposing StreamManager streams.
     */
    private void openMoreThemes(boolean showInterstitial) {
        Intent intent = new Intent(Main.this, MoreThemesActivity.class);
        intent.putExtra(EXTRA_SHOW_INTERSTITIAL, showInterstitial);
        startActivity(intent);
    }

    public void showLoadingScreen() {
        findViewById(R.id.loadingScreen).setVisibility(View.VISIBLE);
    }

    /**
     * The drawer is turned on only after consent is given or known to be required; otherwise it
     * stays locked closed, as initViews left it.
     */
    private void setupNavigationDrawer() {
        boolean showDrawer = ConnectionUtils.isConsentGiven(this) ||
            ConnectionUtils.isGdprRequired(this) ||
            ConnectionUtils.isCcpaRequired(this);
        if (!showDrawer) return;

        // The toolbar becomes the action bar with the title hidden, and the toggle syncs the
        // hamburger icon with the drawer state.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
            R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Used by exitApp so taps during finish do nothing; setNavButtonsEnabled undoes it on resume.
     */
    private void disableNavButtons() {
        setKeyboardButton.setEnabled(false);
        setWallpaperButton.setEnabled(false);
        moreThemesButton.setEnabled(false);
        bestThemeParent.setEnabled(false);

        callScreenContainer.setEnabled(false);
    }

    /**
     * Event with no data posted on the EventBus; onExitAppEvent receives it while the activity is
     * started and exits the app.
     */
    public static class ExitAppEvent {
    }
}
