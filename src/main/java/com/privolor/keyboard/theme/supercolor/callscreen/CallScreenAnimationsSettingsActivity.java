/*
 * Runs the settings screen for call screen animations: a looping preview video (or a static
 * thumbnail when previews are unsupported), a switch that turns the call screen on, a switch for
 * the after-call feature, a button that promotes the live wallpaper app, and one ad slot picked
 * from AppConfig. Turning the call screen on needs the draw-over-apps permission.
 * requestOverlayPermission records a "requested" flag in a LiveData and sends the user to system
 * settings. On return, onResume calls updateUi, which sees the flag and the granted permission,
 * enables the call screen and clears the flag. onCreate must call initViews before the switch
 * setup methods, because initViews assigns the view fields they use.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AppInstallAdResult;
import com.privolor.keyboard.theme.supercolor.ads.BannerAdView;
import com.privolor.keyboard.theme.supercolor.ads.CallToActionStyle;
import com.privolor.keyboard.theme.supercolor.ads.ContentAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.config.AppConfig;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.ConnectionUtils;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.keyboard.theme.utils.DimenUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CallScreenAnimationsSettingsActivity extends AppCompatActivity {

    private final static String TAG = "CSAnimationsSettings";
    /**
     * Used as the analytics screen label and stored under "install_lw_location", which
     * DownloadLiveWallpaperCSADialog reads back as its click label.
     */
    private static final String CO_CSA = "csa_settings";
    /**
     * Stays null when video preview is unsupported, so onResume, onStop, showVideo and hideVideo
     * all check it before use.
     */
    private VideoView previewVideo;
    private View blackVideoOverlay;
    /**
     * Only assigned in setUpVideoView; the thumbnail branch in onCreate uses a local of the same
     * name, so there this field stays null and the thumbnail helpers do nothing.
     */
    private ImageView thumbnailView;
    private View loadingView;
    private ViewGroup nativeAdContainer;
    private ViewGroup enableParent;
    private ViewGroup afterCallParent;
    private SwitchCompat enableSwitch;
    private SwitchCompat afterCallSwitch;
    private TextView switchHintText;
    private TextView enableText;
    private AppEventsLogger analytics;
    /**
     * Holds whether a permission request is in progress, not whether the permission is granted;
     * create it only through getOverlayPermissionLiveData.
     */
    private MutableLiveData<Boolean> overlayPermissionLiveData;
    private String videoUrl;
    private AppConfig appConfig;
    private RingingNativeAdViewModel adViewModel;
    /**
     * Held in a field so the ad LiveData is observed with one fixed instance tied to this
     * activity's lifecycle.
     */
    private final Observer<AdResult> displayNativeObserver = result -> displayNative(result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = AppConfig.getInstance();
        setContentView(appConfig.csaSettingsLayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.caller_themes_caller_animations));
        analytics = AppEventsLogger.newLogger(this);

        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("Screen", CO_CSA);
        analytics.logEvent("Show_Screen", analyticsBundle);

        // The preview container holds both the VideoView and the thumbnail; which one is shown
        // depends on device support.
        final RelativeLayout csaParent = (RelativeLayout) findViewById(R.id.csa_paired_theme_video);
        if (AppUtils.isVideoPreviewSupported(this)) {
            setUpVideoView(csaParent);
        } else {
            final ImageView thumbnailView = (ImageView) csaParent.findViewById(R.id.imgCSAThumb);
            thumbnailView.setVisibility(View.VISIBLE);
            ((RelativeLayout) thumbnailView.getParent()).setBackgroundColor(0);
        }
        // initViews has to come before the two switch setups, which read enableSwitch and
        // afterCallSwitch, and before the ad branch, which uses nativeAdContainer.
        initViews();
        setUpEnableSwitch();
        setUpAfterCallSwitch();
        final TextView buttonMoreCSA = (TextView) findViewById(R.id.buttonMoreCSA);
        buttonMoreCSA.setOnClickListener(v -> {
            // The stored location becomes the analytics label when the user later taps the
            // dialog's download button.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putString("install_lw_location", CO_CSA)
                    .apply();
            final Bundle clickBundle = new Bundle();
            clickBundle.putString("action", "Show");
            clickBundle.putString("label", CO_CSA);
            analytics.logEvent("install_wave_lw_dialog", clickBundle);
            showDownloadDialogIfNeeded();
            Log.d(TAG, "more csa clicked");
        });

        // Only the first enabled ad option in the chain below applies: native, then banner, then
        // the two placeholder options.
        adViewModel = ViewModelProviders.of(this).get(RingingNativeAdViewModel.class);
        if (appConfig.nativeAdsEnabled) {
            // The observer follows this activity's lifecycle, so ads arrive only while it is
            // started and stop after it is destroyed.
            adViewModel.getAdData().observe(this, displayNativeObserver);
        } else if (appConfig.bannerAdsEnabled) {
            final String adUnit = getString(R.string.admob_banner_main);
            final AdSize adSize = AdSize.SMART_BANNER;
            final boolean online = ConnectionUtils.isConnected(this);
            final boolean wifi = ConnectionUtils.isWifiConnected(this);
            final AdConfig2.Builder adConfig2Builder = AdConfig2.builder();
            adConfig2Builder.setPlacement("detail_cs");
            final AdConfig2 adConfig = adConfig2Builder.build();
            final BannerAdView bannerView = new BannerAdView(this, adUnit, adSize, "call_screen", online, wifi, adConfig);
            bannerView.load();
            // Clearing the container first keeps it holding exactly one ad view before it is made
            // visible.
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(bannerView.getView());
            nativeAdContainer.setVisibility(View.VISIBLE);
        } else if (appConfig.nativePlaceholderEnabled) {
            showNativeAdPlaceholder();
        } else if (appConfig.bannerPlaceholderEnabled) {
            showBannerAdPlaceholder();
        }
    }

    private void showNativeAdPlaceholder() {
        // Nothing is shown for this ad configuration.
    }

    private void showBannerAdPlaceholder() {
        // Nothing is shown for this ad configuration.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Re-reads the permission on every resume, so returning from system settings refreshes the
        // row style and the switch.
        updateUi();
        if (previewVideo != null) {
            showVideo();
            // After onStop paused the video, this restarts it and shows the loading views again
            // until the next frame renders.
            if (!previewVideo.isPlaying()) {
                showLoadingViews();
                previewVideo.start();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (previewVideo != null) {
            // Pausing here, not in onPause, keeps the preview playing while the screen is only
            // partly covered.
            previewVideo.pause();
        }
    }

    /**
     * Observable.defer makes canDrawOverlays run when the stream is subscribed, not when the
     * observable is built. AutoDispose ends the subscription at ON_DESTROY, so a result that
     * arrives late cannot restart a destroyed screen.
     */
    private void requestDrawPermissionIfNeeded() {
        // Restarts this screen when the permission check emits.
        OverlayPermissionUtils.awaitPermission(Observable.defer(() -> Observable.just(OverlayPermissionUtils.canDrawOverlays(CallScreenAnimationsSettingsActivity.this))))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(allow -> {
                            // The permission result is not checked here; any value the stream
                            // emits restarts the screen.
                            restartActivity();
                },
                        e -> {
                            Log.e(TAG, "askForDrawPermissionIfNeeded", e);
                        },
                        () -> {
                        }
                );
    }

    /**
     * Picks the default video when the pairedcsa string resource is empty or "none". A paired
     * video from the loaded config takes precedence over it. With neither, the URL stays empty.
     */
    private Uri buildVideoUri() {
        videoUrl = "";
        if ("".equals(getString(R.string.pairedcsa)) || "none".equals(getString(R.string.pairedcsa))) {
            videoUrl = ImagePaths.getBaseUrl(this) + "callerthemes/" + getString(R.string.csa_default_video) + ".mp4";
        }
        final ConfigResponse configResponse = ConfigResponse.load(this);
        if (!configResponse.isEmpty()) {
            if (configResponse.hasPairedCSA()) {
                // The paired video is under "videos/", while the default is under
                // "callerthemes/".
                videoUrl = ImagePaths.getBaseUrl(this) + "videos/" + configResponse.pairedCSA.video_url;
            }
        }
        Log.d(TAG, videoUrl);
        return Uri.parse(videoUrl);
    }

    /**
     * Shows an app-install result with the admob_native_csa layout, replacing whatever the
     * container held.
     */
    private void showUnifiedNativeAd(NativeAd unifiedNativeAd) {
        NativeAdPresenter presenter = new NativeAdPresenter(this);
        View adView = presenter.createAdView(unifiedNativeAd, R.layout.admob_native_csa);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);
        CallToActionStyle.apply(adView.findViewById(R.id.call_to_action));
    }

    /**
     * Shows a content result with the layout configured in AppConfig, replacing whatever the
     * container held.
     */
    private void showNativeContentAd(UnifiedNativeAd contentAd) {
        NativeAdPresenter presenter = new NativeAdPresenter(this);
        View adView = presenter.createUnifiedAdView(contentAd, AppConfig.getInstance().nativeAdLayout);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);
        CallToActionStyle.apply(adView.findViewById(R.id.call_to_action));
    }

    /**
     * Error results return early, so the container stays hidden as initViews left it. The casts
     * rely on isAppInstallAd and isContentAd matching the result's subclass.
     */
    private void displayNative(AdResult adResult) {
        Log.d(TAG, "displayNative");
        if (adResult.isError()) {
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }
        if (adResult.isAppInstallAd()) {
            final AppInstallAdResult appInstallAd = (AppInstallAdResult) adResult;
            showUnifiedNativeAd(appInstallAd.appInstallAd);
        } else if (adResult.isContentAd()) {
            final ContentAdResult contentAd = (ContentAdResult) adResult;
            showNativeContentAd(contentAd.contentAd);
        } else {
            adResult.logUnsupported();
        }
    }

    public void initViews() {
        enableParent = (ViewGroup) findViewById(R.id.caller_themes_enable_parent);
        enableSwitch = (SwitchCompat) findViewById(R.id.switchEnableCallScreen);
        afterCallSwitch = (SwitchCompat) findViewById(R.id.caller_themes_after_call_switch);
        afterCallParent = (ViewGroup) findViewById(R.id.caller_themes_enable_after_call);
        nativeAdContainer = (ViewGroup) findViewById(R.id.native_admob);
        // The ad container stays hidden until an ad is actually placed in it.
        nativeAdContainer.setVisibility(View.GONE);
        switchHintText = (TextView) findViewById(R.id.caller_themes_switch_to_activate_text);
        enableText = (TextView) findViewById(R.id.enable);
        updateUi();
    }

    /**
     * With the permission granted, the enable row is plain and tapping it turns the switch on.
     * Without it, the row is highlighted, the hint shows, and tapping starts the permission
     * request.
     */
    private void updateUi() {
        final boolean isOverlayPermissionGranted = OverlayPermissionUtils.canDrawOverlays(this);
        if (isOverlayPermissionGranted) {
            switchHintText.setVisibility(View.GONE);
            enableParent.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            enableParent.setOnClickListener(enableClickListener);
            enableText.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        } else {
            switchHintText.setVisibility(View.VISIBLE);
            enableParent.setBackgroundResource(R.drawable.shape_rect_e5516f_rounded_top_4);
            enableParent.setOnClickListener(overlayClickListener);
            enableText.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        // The call screen is switched on only when both the recorded request flag and the real
        // permission hold, which happens after returning from the permission request. The flag is
        // then cleared, so later resumes keep the user's choice.
        if(isOverlayPermissionRequested() && isOverlayPermissionGranted){
            CallScreenSettings.setCallScreenEnabled(this, true);
            // Clearing the flag means later resumes stop forcing the setting on.
            getOverlayPermissionLiveData().setValue(Boolean.FALSE);
        }
        final boolean isEnabledSetting = CallScreenSettings.isCallScreenEnabled(this);
        final boolean isCallScreenEnabled = isEnabledSetting && isOverlayPermissionGranted;
        // From onResume on, the switch listener already exists, so a state change here also runs
        // it. A switch flipped on with the permission granted therefore saves the setting and
        // calls onCallScreenEnabled.
        enableSwitch.setChecked(isCallScreenEnabled);
    }

    private final View.OnClickListener overlayClickListener = view -> {
        requestOverlayPermission();
    };

    /**
     * Returns the flag set in requestOverlayPermission, not the real system permission; null
     * reads as false.
     */
    private boolean isOverlayPermissionRequested() {
        Boolean isOverlayPermissionRequested = getOverlayPermissionLiveData().getValue();
        if (isOverlayPermissionRequested == null)
            return false;
        return isOverlayPermissionRequested;
    }

    private MutableLiveData<Boolean> getOverlayPermissionLiveData() {
        if (overlayPermissionLiveData == null) {
            // Created lazily with FALSE so getValue() is defined before any request is made.
            overlayPermissionLiveData = new MutableLiveData<>();
            overlayPermissionLiveData.setValue(Boolean.FALSE);
        }
        return overlayPermissionLiveData;
    }

    /**
     * Tapping the row can only turn the switch on; turning it off needs the switch itself.
     */
    private final View.OnClickListener enableClickListener = view -> enableSwitch.setChecked(true);

    private void restartActivity() {
        final Intent intent = new Intent(this, CallScreenAnimationsSettingsActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings the existing instance of this screen back to the front
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void setUpVideoView(View mainView) {
        previewVideo = (VideoView) mainView.findViewById(R.id.keyboardVV);
        blackVideoOverlay = mainView.findViewById(R.id.hide_black_video);
        thumbnailView = (ImageView) mainView.findViewById(R.id.imgCSAThumb);
        loadingView = mainView.findViewById(R.id.loadingVideoView);

        // The height comes from the dimen resource and the width is the height divided by 1.778.
        // For example, 800 px gives 800 / 1.778 ≈ 449.9, rounded to 450 × 800.
        final float maxVideoHeight = getResources().getDimension(R.dimen.csa_video_preview_height);
        final float desiredVideoHeight = maxVideoHeight - DimenUtils.dpToPx(10.0f, this);
        final float height = Math.round(maxVideoHeight);
        final float width = height / 1.778f;
        final int roundedWidth = Math.round(width);
        Log.d(TAG, "setUpVideoView - desiredVideoHeight " + desiredVideoHeight + " computedWidth " + width + " width " + roundedWidth + " height " + height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(roundedWidth, (int) height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewVideo.setLayoutParams(params);

        // buildVideoUri also stores the string it built in videoUrl.
        Uri uri = buildVideoUri();
        previewVideo.setVideoURI(uri);
        previewVideo.setZOrderOnTop(false);
        showVideo();
        previewVideo.setOnPreparedListener(preparedListener);
        // Returning true marks the error as handled. The video is then replaced by the thumbnail
        // and the loading views are removed.
        previewVideo.setOnErrorListener((mediaPlayer, what, extra) -> {
            Log.d(TAG, "what: " + what + " extra: " + extra);
            hideVideo();
            hideLoadingViews();
            showThumbnail();
            return true;
        });
        // Until the first frame renders, the thumbnail is hidden and the loading views cover the
        // video.
        hideThumbnail();
        showLoadingViews();
    }

    /**
     * Loops the preview. The first MEDIA_INFO_VIDEO_RENDERING_START event removes the loading
     * views and the thumbnail; other info events return false, so they go unhandled.
     */
    private MediaPlayer.OnPreparedListener preparedListener = mediaPlayer -> {
        Log.d(TAG, "onPrepared");
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnInfoListener((player, what, extra) -> {
            Log.d(TAG, "onInfo what " + what + " extra " + extra);
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                hideLoadingViews();
                hideThumbnail();
                return true;
            }
            return false;
        });
    };

    /**
     * The initial state requires both the saved setting and the permission. Checking the switch
     * without the permission only starts a request and saves nothing. Unchecking without the
     * permission also saves nothing.
     */
    private void setUpEnableSwitch() {
        if (CallScreenSettings.isCallScreenEnabled(this) && OverlayPermissionUtils.canDrawOverlays(this)) {
            enableSwitch.setChecked(true);
        } else {
            enableSwitch.setChecked(false);
        }
        enableSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            boolean permissionGranted = OverlayPermissionUtils.canDrawOverlays(this);
            if (!permissionGranted) {
                if (isChecked) {
                    // ask for the draw-over-apps permission first
                    requestOverlayPermission();
                }
            } else {
                CallScreenSettings.setCallScreenEnabled(this, isChecked);
                if (isChecked) {
                    CallScreenSettings.onCallScreenEnabled(this);
                }
            }
        });
    }

    private void setUpAfterCallSwitch() {
        afterCallSwitch.setChecked(CallScreenSettings.isAfterCallEnabled(this));
        // Turning after-call off stops the phone listener only when the call screen is also
        // disabled, since both features use it.
        afterCallSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            CallScreenSettings.setAfterCallEnabled(
                    CallScreenAnimationsSettingsActivity.this,
                    isChecked);
            if (isChecked) {
                PhoneCallService.startPhoneListener(CallScreenAnimationsSettingsActivity.this);
            } else if (!CallScreenSettings.isCallScreenEnabled(CallScreenAnimationsSettingsActivity.this)) {
                PhoneCallService.stopPhoneListener(CallScreenAnimationsSettingsActivity.this);
            }
        });

        // Toggling through setChecked fires the listener above, so tapping the row saves the
        // setting just as tapping the switch does.
        afterCallParent.setOnClickListener(v -> afterCallSwitch.setChecked(!afterCallSwitch.isChecked()));
    }

    private void showDownloadDialogIfNeeded() {
        // The dialog is shown only while the live wallpaper package is not installed.
        if (!AppUtils.isAppInstalled(this, Constants.LIVE_WALLPAPER_PACKAGE)) {
            showDownloadLiveWallpaperDialog();
        }
    }

    /**
     * Display the dialog that promotes the live wallpaper app.
     */
    private void showDownloadLiveWallpaperDialog() {
        try {
            String moviesFolder = ImagePaths.getBaseUrl(this);
            String previewVideoUrl = moviesFolder + "videos/callerthemespromo.mp4";
            String fallbackImageUrl = ImagePaths.getBaseUrl(this) + "images/defaultlivewallpaper.jpg";
            DownloadLiveWallpaperCSADialog dialog = DownloadLiveWallpaperCSADialog.newInstance(previewVideoUrl, fallbackImageUrl);
            dialog.show(getSupportFragmentManager(), "DownloadLWCSADialog");
        } catch (IllegalStateException ise) {
            Log.e(TAG, "showDownloadLiveWallpaperCSADialog", ise);
        }
    }

    private void hideLoadingViews() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (blackVideoOverlay != null) {
            blackVideoOverlay.setVisibility(View.GONE);
        }
    }

    private void showThumbnail() {
        if (thumbnailView != null) {
            thumbnailView.setVisibility(View.VISIBLE);
        }
    }

    private void hideThumbnail() {
        if (thumbnailView != null) {
            thumbnailView.setVisibility(View.GONE);
        }
    }

    private void showLoadingViews() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (blackVideoOverlay != null) {
            blackVideoOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void hideVideo() {
        if (previewVideo == null) {
            return;
        }
        previewVideo.setVisibility(View.GONE);
    }

    private void showVideo() {
        if (previewVideo == null) {
            return;
        }
        previewVideo.setVisibility(View.VISIBLE);
    }

    /**
     * The steps run in this order so the flag is already TRUE when updateUi runs on return. The
     * permission stream is subscribed before settings opens, and the hint is launched last so it
     * appears over the settings screen. An exception is only logged, and the flag may already be
     * TRUE by then.
     */
    private void requestOverlayPermission() {
        try {
            getOverlayPermissionLiveData().setValue(Boolean.TRUE);
            requestDrawPermissionIfNeeded();
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 9797);
            OverlayPermissionUtils.showDrawOverAppsHint(this);
        } catch (Exception e) {
            Log.e(TAG, "openDrawOverApps", e);
        }
    }
}
