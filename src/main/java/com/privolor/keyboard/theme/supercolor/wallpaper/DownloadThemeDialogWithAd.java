/*
 * Shows a dialog with a progress bar that either runs a timed fake download or follows a real
 * theme package download, then slides in a native ad when the progress ends. The arguments carry
 * the theme short name and the fake flag. onCreateView reads the name, then initViews wires the ad
 * observers before it starts either download path. The ad result reaches the adData field through
 * a MediatorLiveData chain, and both the fake timer's length and showLoadedAd read that field.
 * Lifecycle callbacks pause and resume the fake timer, unregister the real download listener, and
 * report the outcome on dismiss through the event bus.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AppInstallAdResult;
import com.privolor.keyboard.theme.supercolor.ads.ContentAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.utils.ConnectionUtils;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Dialog showing download progress together with a native ad.
 * The progress is either fake or follows the real download of the theme package.
 */
public class DownloadThemeDialogWithAd extends DialogFragment implements View.OnClickListener {

    private AppEventsLogger eventLogger;

    private FrameLayout adContainer;
    private ProgressBar progressBar;
    private ImageView closeButton;

    private TextView downloadingText, percentageText;

    private NativeAd nativeAd;
    private RelativeLayout progressLayout;
    private DownloadPackageService.DownloadStateHandler downloadStateHandler;
    private String shortName;
    /**
     * Becomes true only on the real download's zip_success, so a fake download always reports
     * false when dismissed.
     */
    private boolean downloadSuccess = false;

    private MediatorLiveData<AdResult> adLiveData;
    private CompositeDisposable disposables;
    /**
     * Last ad result forwarded by adLiveData, null until one arrives; it shortens the fake
     * download and is what showLoadedAd displays.
     */
    private AdResult adData;

    private void showLoadedAd() {
        // Every check must pass or nothing is shown: the ad must exist, carry no error and not be
        // expired, and the fragment must still be attached. A result that is neither an
        // app-install ad nor a content ad is ignored.
        if (adData != null && !adData.isError() && isAdded() && getContext() != null && !adData.isExpired()) {
            if (adData.isAppInstallAd())
                showAppInstallAd(((AppInstallAdResult) adData).appInstallAd);
            else if (adData.isContentAd())
                showContentAd(((ContentAdResult) adData).contentAd);
        }
    }

    private void showAppInstallAd(com.google.android.gms.ads.formats.NativeAd nativeAppInstallAd) {
        Context context = getContext();
        NativeAdPresenter adPresenter = new NativeAdPresenter(context);
        View adView = adPresenter.createAdView(nativeAppInstallAd, R.layout.admob_caller_ad);
        // Any earlier ad view is removed first, so repeated calls leave a single ad in the
        // container.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);

        animateAdIn(adContainer);
    }

    private void showContentAd(UnifiedNativeAd nativeContentAd) {
        Context context = getContext();
        NativeAdPresenter adPresenter = new NativeAdPresenter(context);
        View adView = adPresenter.createUnifiedAdView(nativeContentAd, R.layout.admob_caller_ad);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        animateAdIn(adContainer);
    }

    private final Observer<AdResult> adObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(AdResult result) {
            // A null or error result is never forwarded, so adData keeps its earlier value. The
            // retry source is added only while the nativeAd field is null, and setupAdObservers
            // has already filled that field.
            if (result == null || result.isError()) {
                if (nativeAd == null)
                    adLiveData.addSource(getNativeAd(), this);
                return;
            }

            adLiveData.setValue(result);
        }
    };

    /**
     * Copies each forwarded ad result into adData, where the fake-download timer and showLoadedAd
     * read it.
     */
    private final Observer<AdResult> adDataObserver = adData -> DownloadThemeDialogWithAd.this.adData = adData;

    private NativeAd getNativeAd() {
        // Returns the cached instance, so the ad unit and the network state are captured only on
        // the first call.
        if (nativeAd != null) return nativeAd;

        Context context = getContext();
        String adUnit = getString(R.string.admob_native_main);
        boolean online = ConnectionUtils.isConnected(context);
        boolean wifi = ConnectionUtils.isWifiConnected(context);
        AdConfig2.Builder adConfigBuilder = AdConfig2.builder();
        adConfigBuilder.setPlacement("download_lw");
        AdConfig2 adConfig = adConfigBuilder.build();
        nativeAd = new NativeAd(context, adUnit, "admob_native_lw_downloading", 0, online, wifi, adConfig);

        return nativeAd;
    }

    private CompositeDisposable getDisposables() {
        // A disposed CompositeDisposable cannot hold new work, so after onStop a fresh one takes
        // its place.
        if (disposables == null || disposables.isDisposed())
            disposables = new CompositeDisposable();
        return disposables;
    }

    private final static String DOWNLOAD_ACTION_STARTED = "download_started";
    private final static String DOWNLOAD_ACTION_PROGRESS = "download_progress";
    private final static String DOWNLOAD_ACTION_SUCCESS = "download_success";
    private final static String DOWNLOAD_ACTION_ERROR = "download_error";
    private final static String DOWNLOAD_ACTION_NO_DOWNLOAD = "no_download";

    private AppEventsLogger getEventLogger(Context context) {
        if (eventLogger == null)
            eventLogger = AppEventsLogger.newLogger(context);
        return eventLogger;
    }

    private boolean isFakeDownload() {
        Bundle args = getArguments();
        if (args == null) return false;
        return args.getBoolean("arg_use_fake_download", false);
    }

    public static DownloadThemeDialogWithAd newInstance(String shortName, boolean fakeDownload) {
        Bundle args = new Bundle();
        args.putString("shortname", shortName);
        args.putBoolean("arg_use_fake_download", fakeDownload);
        DownloadThemeDialogWithAd fragment = new DownloadThemeDialogWithAd();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any failure while building or logging the event is logged and swallowed, so an analytics
     * error does not reach the caller.
     */
    private void sendEvent(String eventName, String action, String themeName) {
        try {
            final Bundle params = new Bundle();
            params.putString("action", action);
            params.putString("shortname", themeName);
            AppEventsLogger eventsLogger = getEventLogger(getContext());
            eventsLogger.logEvent(eventName, params);
        } catch (Exception e) {
            Log.e("DownCallerThemeDialog", "sendFbEvent", e);
            ErrorLogger.logException(e);
        }
    }

    /**
     * Called only from the real download path; the fake path shows the ad in its completion
     * callback and leaves the text unchanged.
     */
    private void onDownloadComplete() {
        showLoadedAd();

        downloadingText.setText(R.string.download_complete);
        sendEvent("Caller_Animations_Gallery", "theme_download_completed", shortName);
    }

    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.btnClose) {
            dismiss();

        }
    }

    /**
     * The value is not clamped; it goes to the bar and the text as given, e.g. 66 shows "66%".
     */
    private void updateProgress(int loadedPercent) {
        progressBar.setProgress(loadedPercent);
        percentageText.setText(loadedPercent + "%");
    }

    /**
     * The fragment is the lifecycle owner, so the mediator has an active observer only while the
     * fragment is started. MediatorLiveData listens to its sources only during that time, so an ad
     * result that arrives while the fragment is stopped is delivered when it starts again.
     */
    private void setupAdObservers() {
        adLiveData = new MediatorLiveData<>();
        NativeAd nativeAd = getNativeAd();
        adLiveData.addSource(nativeAd, adObserver); // Attach the ad loader
        adLiveData.observe(this, adDataObserver); // Attach the result observer
    }

    private void initViews(View view) {
        adContainer = view.findViewById(R.id.adContainer);
        progressBar = view.findViewById(R.id.progress_bar);

        closeButton = view.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);

        downloadingText = view.findViewById(R.id.downloadingTheme);
        percentageText = view.findViewById(R.id.percentage);

        progressLayout = view.findViewById(R.id.progressLayout);

        // Ad loading starts before either download, so the fake timer can already see an ad that
        // arrives early.
        setupAdObservers();

        if (isFakeDownload()) {
            // Fake download
            startFakeDownload();
        } else {
            // real download
            startRealDownload();
        }
    }

    private void startRealDownload() {
        // Reads the field that onCreateView sets before it calls initViews.
        final String shortName = this.shortName;

        // The handler is built once; a later call reuses it and only starts the download again.
        if (downloadStateHandler == null) {
            // Set download state handler
            downloadStateHandler = new DownloadPackageService.DownloadStateHandler(getContext(), shortName, arg -> {
                String status = arg.getString("package_status");
                switch (status) {
                    case (DOWNLOAD_ACTION_STARTED):
                        Log.d("DownCallerThemeDialog", "mDownloadStateHandler - STARTED");
                        break;
                    case (DOWNLOAD_ACTION_PROGRESS):
                        int progress = arg.getInt("package_progress");
                        updateProgress(progress);
                        break;
                    // Completion is marked by zip_success, not download_success; only then is
                    // progress forced to 100 and the ad shown.
                    case ("zip_success"):
                        updateProgress(100);
                        onDownloadComplete();
                        downloadSuccess = true;
                        downloadStateHandler.unregister(getContext());
                        break;
                    case (DOWNLOAD_ACTION_SUCCESS): // noop
                        break;
                    case (DOWNLOAD_ACTION_ERROR):
                        // On error the text changes, but the bar keeps its last value and no ad is
                        // shown; no_download below only stops listening.
                        downloadingText.setText(R.string.download_error);
                        downloadStateHandler.unregister(getContext());
                        break;
                    case DOWNLOAD_ACTION_NO_DOWNLOAD:
                        downloadStateHandler.unregister(getContext());
                        break;
                    default:
                        break;
                }
            });
        }

        // The package is fetched from the res/ folder under the base URL into the downloadedThemes
        // directory.
        DownloadPackageService.doStartDownload(getContext(), shortName, ImagePaths.getBaseUrl(getContext()) + "res/",
                AppDiskManagerBase.getAppsDir(getContext(), "downloadedThemes/").getAbsolutePath(), null);
    }

    private void startFakeDownload() {
        Disposable disposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(i -> {
                    // Progress follows (i+1)/(i+2) and so never reaches 100 by itself: ticks 0, 1,
                    // 2 and 3 give 50, 66, 75 and 80 percent. Map runs before takeWhile, so the
                    // tick that ends the stream still updates the bar.
                    int progress = (int) Math.floor((((float) i + 1) / (i + 2)) * 100);
                    updateProgress(progress);
                    return i;
                })
                .takeWhile(i -> {
                    // Keep the fake download running longer while no ad has been loaded yet
                    if (adData == null) return i < 8L;
                    // With an ad, ticks 0 to 2 pass and tick 3 ends the run at 80% after about
                    // four seconds; without one, tick 8 ends it at 90% after about nine. adData is
                    // read on each tick, so an ad that arrives partway shortens the run.
                    return i <= 2L;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                }, e -> Log.e("DownCallerThemeDialog", "startFakeDownload", e), () -> {
                    // Completion forces 100% and reveals the ad only if adData holds a usable one
                    // by then; an ad that arrives later is not shown on this path.
                    updateProgress(100);
                    showLoadedAd();
                });
        getDisposables().add(disposable);
    }

    public void animateAdIn(View view) {
        // Starts 4000 pixels above its final place and decelerates into place over 1.5 seconds;
        // fillAfter keeps the end position after the animation finishes.
        int startValue = -4000;
        int endValue = 0;
        TranslateAnimation transition = new TranslateAnimation(0, 0, startValue, endValue);
        transition.setDuration(1500);
        transition.setInterpolator(new DecelerateInterpolator());
        transition.setFillAfter(true);
        view.startAnimation(transition);
        try {
            // Once the ad sits above it, the progress area switches to a background rounded only
            // at the top; an exception here is ignored and the ad still shows.
            progressLayout.setBackground(getResources().getDrawable(R.drawable.rounded_corners_dialogs_white_only_top));
        } catch (Exception ex) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloading_theme_dialog, container, false);

        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touches outside the dialog do not close it; the close button or back dismisses it.
            getDialog().setCanceledOnTouchOutside(false);
        }

        Bundle args = getArguments();
        if (args != null) {
            shortName = args.getString("shortname");
        }
        // shortName must be set before initViews, because the real download path starts inside it.
        initViews(view);
        return view;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted on every dismiss and reports whether the real download finished and for which
        // theme.
        EventBus.getInstance().post(new DialogDissmisedEvent(downloadSuccess, shortName));

    }

    @Override
    public void onStart() {
        super.onStart();
        // A fake download that onStop cut short starts again.
        if (isFakeDownload() && disposables != null && disposables.isDisposed() && progressBar.getProgress() < 100) {
            // Restarting resets the tick count, so progress drops back to 50% and runs the whole
            // sequence again.
            startFakeDownload();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops only the fake-download timer, which onStart starts again. The real download and
        // its handler go on running after onStop, until the dialog is destroyed.
        if (disposables != null) disposables.dispose();
    }

    @Override
    public void onDestroy() {
        if (downloadStateHandler != null) {
            // Stops the listener that onStop left running.
            downloadStateHandler.unregister(getContext());
        }
        super.onDestroy();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing with state loss lets the dialog be shown even after the activity has saved
        // its state; if that throws IllegalStateException, the standard show is tried instead.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
            super.show(manager, tag);
        }
    }
}
