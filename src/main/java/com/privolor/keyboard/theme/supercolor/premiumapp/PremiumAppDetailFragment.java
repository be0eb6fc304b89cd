/*
 * Shows a premium app's preview video, a download button that opens the premium page, and a native
 * ad. onViewCreated derives the video file name, embeds a child ExoPlayerFragment and keeps its
 * state stream. Each onResume subscribes by pairing the first non-error ad from the view model
 * with the first rendered frame or preview image, so the ad appears only once the video shows
 * something; onPause disposes that subscription. The view model is scoped to the activity, so the
 * ad requested by the activity is the one shown here.
 */
package com.privolor.keyboard.theme.supercolor.premiumapp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AppInstallAdResult;
import com.privolor.keyboard.theme.supercolor.ads.CallToActionStyle;
import com.privolor.keyboard.theme.supercolor.ads.ContentAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.StringUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

public class PremiumAppDetailFragment extends DialogFragment {

    private PremiumAppViewModel viewModel;

    /**
     * Both names stay null when no premium app name is stored, because loadWallpaperInfo returns
     * early.
     */
    private String wallpaperName;
    private String videoFileName;
    private TextView downloadButton;

    private ViewGroup nativeAdContainer;

    private CompositeDisposable disposables;
    private AppEventsLogger eventsLogger;
    private Observable<ExoPlayerFragment.State> videoStateObservable;


    /**
     * Once an ad view has been added, the container keeps it across pause and resume, so this
     * check stops a later resume from subscribing again.
     */
    private boolean hasNativeAdContent() {
        if (nativeAdContainer == null) return false;
        return (nativeAdContainer.getChildCount() > 0);
    }

    /**
     * If no video name is stored, it falls back to the short name plus ".mp4"; for example, a
     * short name of "rock" gives "rock.mp4".
     */
    private void loadWallpaperInfo() {
        Context context = getContext();
        String appName = ThemeUtils.getPremiumAppName(context);
        if (StringUtils.isEmpty(appName)) return;

        this.wallpaperName = AppUtils.getShortName(appName);
        this.videoFileName = ThemeUtils.getPremiumAppVideo(context);
        if (TextUtils.isEmpty(this.videoFileName)) {
            this.videoFileName = this.wallpaperName + ".mp4";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.viewModel = ViewModelProviders.of(getActivity()).get(PremiumAppViewModel.class);
        this.eventsLogger = AppEventsLogger.newLogger(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premiumapp, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(this);
        if (this.disposables != null) {
            // A disposed CompositeDisposable cannot be reused, so getDisposables builds a fresh
            // one on the next resume.
            this.disposables.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
        // Relies on videoStateObservable, which onViewCreated sets before the first onResume.
        subscribeToAd();
    }

    /**
     * Looks for the app-install button id first, then the content-ad id, then the generic one, and
     * styles the first one it finds; if none is found, no styling is applied.
     */
    private void setCallToActionView(View adView) {
        View adButton = adView.findViewById(R.id.appinstall_call_to_action);
        View contentButton = adView.findViewById(R.id.contentad_call_to_action);
        if (adButton == null) {
            if (contentButton != null) {
                adButton = contentButton;
            } else {
                adButton = adView.findViewById(R.id.call_to_action);
            }
        }
        if (adButton != null) {
            CallToActionStyle.apply(adButton);
        }
    }

    /**
     * MediatorLiveData only observes its sources while it has an active observer, so this keeps
     * the ad source active until the first result arrives and then detaches itself.
     */
    private final Observer<AdResult> adObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(AdResult wallpaperAdResult) {
            viewModel.getAdData().removeObserver(adObserver);
        }
    };

    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.openPremiumPage(getContext());
        }
    };

    private void displayAdmobNativeAd(NativeAd nativeAppInstallAd) {
        NativeAdPresenter adPresenter = new NativeAdPresenter(getContext());
        View nativeAdView = adPresenter.createAdView(nativeAppInstallAd, R.layout.admob_native_big_premiumapp);
        // Clearing the container first means it never holds more than one ad view.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(nativeAdView);
        nativeAdContainer.setVisibility(View.VISIBLE);
        setCallToActionView(nativeAdView);
    }

    private void displayAdmobContentAd(UnifiedNativeAd contentAd) {
        NativeAdPresenter adPresenter = new NativeAdPresenter(getContext());
        View nativeAdView = adPresenter.createUnifiedAdView(contentAd, R.layout.admob_native_big_premiumapp);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(nativeAdView);
        nativeAdContainer.setVisibility(View.VISIBLE);
        setCallToActionView(nativeAdView);
    }

    private void displayNative(AdResult adResult) {
        Log.d("WallpaperDetailFragV2", "displayNative");
        // An error result leaves the container GONE as it was set in onViewCreated.
        if (adResult.isError()) {
            Log.d("WallpaperDetailFragV2", "displayNative - error. Skipping.");
            return;
        }
        if (adResult.isAppInstallAd()) {
            AppInstallAdResult result = (AppInstallAdResult) adResult;
            displayAdmobNativeAd(result.appInstallAd);
        } else if (adResult.isContentAd()) {
            ContentAdResult result = (ContentAdResult) adResult;
            displayAdmobContentAd(result.contentAd);
        }
    }

    // Shows the first loaded ad once the video has rendered its first frame or preview image
    private void subscribeToAd() {
        if (hasNativeAdContent()) return;
        // zip emits only when both sides have produced an item. The ad side emits at most once, so
        // at most one ad is displayed and later video states are ignored. If the preview image
        // arrives first, the subscription waits for the ad. If getAdRxObservable is empty because
        // no ad request exists yet, the stream completes without showing anything.
        Disposable disposable = Observable.zip(
                this.viewModel.getAdRxObservable()
                        .filter(result -> !result.isError())
                        .firstElement().toObservable(),
                videoStateObservable.filter(state -> ExoPlayerFragment.State.RENDERED_FIRST_FRAME.equals(state)
                        || ExoPlayerFragment.State.PREVIEW_IMAGE.equals(state)),
                (adResult, videoState) -> adResult)
                .subscribe(adResult -> displayNative(adResult),
                        throwable -> Log.e("WallpaperDetailFragV2", "displayAdAfterFirstVideoFrame", throwable));
        getDisposables().add(disposable);
    }

    private CompositeDisposable getDisposables() {
        // Creates a new container when none exists yet or when onPause has disposed the old one.
        if (this.disposables == null || this.disposables.isDisposed()) {
            this.disposables = new CompositeDisposable();
        }
        return this.disposables;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadWallpaperInfo();
        nativeAdContainer = view.findViewById(R.id.wallpaper_detail_native_small);
        // Stays hidden until displayNative has a non-error ad to show.
        nativeAdContainer.setVisibility(View.GONE);
        downloadButton = view.findViewById(R.id.wallpaper_detail_download);
        downloadButton.setOnClickListener(downloadClickListener);

        String path = buildVideoPath();
        String source = getVideoSource();

        ExoPlayerFragment videoFragment = ExoPlayerFragment.newInstance(path, source);
        // The state stream is taken from the new instance before the transaction commits, so
        // subscribeToAd listens to the same player that gets attached.
        this.videoStateObservable = videoFragment.getStateObservable();

        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.wallpaper_detail_video, videoFragment, "ExoPlayerFragment");
        transaction.commit();

        // Using the view's lifecycle removes the observer automatically when the view is
        // destroyed, even if no result ever arrived.
        this.viewModel.getAdData().observe(getViewLifecycleOwner(), adObserver);

        Bundle params = new Bundle();
        params.putString("Screen", "set_wallpaper");
        eventsLogger.logEvent("Show_Screen", params);
    }

    private String getVideoSource() {
        return "wallpaper";
    }

    private String buildVideoPath() {
        // Joins the base URL, "videos/" and the file name; for example, "rock.mp4" becomes the
        // base URL followed by "videos/rock.mp4".
        return ImagePaths.getBaseUrl(getContext()) + "videos/" + this.videoFileName;
    }

}
