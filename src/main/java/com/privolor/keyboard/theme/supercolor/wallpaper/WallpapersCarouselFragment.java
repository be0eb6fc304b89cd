/*
 * Shows live wallpapers in a horizontal, scaling carousel and drives one button that either
 * applies the selected wallpaper or opens a download dialog for it. onViewCreated builds the list
 * once from the stored config, with the paired wallpaper first and then the others. Each change of
 * the centred item updates selectedApp, the button label and the ad. Ads are refreshed on resume
 * and on each selection; a native ad waits for the preview image's palette, which colours its
 * call-to-action. Event bus registration and ad subscriptions last from onResume to onPause, and
 * an apply started before pausing is recorded on the next resume.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import androidx.palette.graphics.Palette;

import com.squareup.otto.Subscribe;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.picasso.Picasso;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.BannerAdView;
import com.privolor.keyboard.theme.supercolor.ads.ContentAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.carousel.CarouselAdapter;
import com.privolor.keyboard.theme.supercolor.carousel.CarouselItem;
import com.privolor.keyboard.theme.supercolor.carousel.CarouselViewModel;
import com.privolor.keyboard.theme.supercolor.config.ScreenConfig;
import com.privolor.keyboard.theme.supercolor.helper.ImageLoader;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.ConnectionUtils;
import com.privolor.keyboard.theme.utils.DimenUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.exoplayer.Kohii;

/**
 * Carousel of live wallpapers shown on the set wallpaper screen
 */
public class WallpapersCarouselFragment extends Fragment {

    private static final String TAG = "WallpapersCarousel";

    private TextView downloadButton;
    private ViewGroup nativeAdContainer;

    /**
     * Currently selected wallpaper
     */
    private AppAttrib selectedApp;
    /**
     * Set in refreshAd before displayNative runs and read by styleCallToAction. While it is null,
     * the call-to-action falls back to the detail_native_cta colour.
     */
    private Palette palette;

    private CompositeDisposable disposables = new CompositeDisposable();

    private ScreenConfig adConfig;
    private AppEventsLogger analyticsLogger;
    private DiscreteScrollView carouselView;
    private CarouselAdapter carouselAdapter;
    private Kohii kohii;
    private CarouselViewModel carouselViewModel;

    /**
     * Positions in this list match carousel positions, because populateCarousel makes one item per
     * entry in the same order.
     */
    private List<AppAttrib> apps = new ArrayList<>();

    /**
     * Set by applyWallpaper and cleared in onResume, so the apply click is recorded through
     * ThemeSettings only once the fragment is back in the foreground, and only once per click.
     */
    private boolean applyPending;

    /**
     * Starts at -1 so that the first item-changed callback, usually for position 0, is not
     * mistaken for a repeat of the current selection.
     */
    private int selectedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        carouselViewModel = new ViewModelProvider(requireActivity()).get(CarouselViewModel.class);
        kohii = Kohii.get(this);

        analyticsLogger = AppEventsLogger.newLogger(getContext());
        adConfig = ScreenConfig.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from ScreenConfig, so every layout it names must hold the carousel,
        // wallpaper_native_ad_container and wallpaper_download ids that onViewCreated looks up.
        return inflater.inflate(adConfig.wallpaperLayout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Otto delivers this only while the fragment is registered, which is between onResume and
     * onPause.
     */
    @Subscribe
    public void onDownloadEvent(DialogDissmisedEvent event) {
        if (event == null || StringUtils.isEmpty(event.packageName)) {
            return;
        }

        if (selectedApp == null) {
            return;
        }
        if (AppUtils.getShortName(event.packageName).equals(selectedApp.shortname)) {
            // The downloaded flag is stored without a wallpaper name; updateApplyButton pairs it
            // with a per-package resource check to choose the label.
            ThemeSettings.setUserDownloadedLw(getContext(), true);
            updateApplyButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.unregister(this);
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
        // Both run on every resume because the wallpaper's resources or the ad settings may have
        // changed while the fragment was away.
        updateApplyButton();
        refreshAd();

        if (applyPending) {
            applyPending = false;
            ThemeSettings.setApplyWallpaperClicked(getContext());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        carouselView = view.findViewById(R.id.carousel);
        carouselAdapter = new CarouselAdapter(getContext(), R.layout.item_videocarousel_theme, kohii);
        carouselView.setOrientation(DSVOrientation.HORIZONTAL);
        // Keeps two extra items laid out beyond the visible ones so that neighbours appear,
        // already scaled, as the user swipes.
        carouselView.setOffscreenItems(2);
        carouselView.setOverScrollEnabled(true);
        // The centred item is drawn at full size and items further from the centre shrink down to
        // 0.8, scaled around their own centre.
        carouselView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        carouselView.setAdapter(carouselAdapter);
        carouselView.addOnItemChangedListener((viewHolder, currentPosition) -> {
            // The listener can fire again for the same position; skipping repeats avoids reloading
            // the ad and logging the selection twice.
            if (selectedPosition == currentPosition) {
                return;
            }

            selectedPosition = currentPosition;
            // Guards against a position beyond the list; with three wallpapers, position 3 is
            // ignored and selectedApp keeps its previous value.
            if(apps.size() > selectedPosition) {
                selectedApp = apps.get(currentPosition);
                updateApplyButton();
                refreshAd();

                Bundle simpleItemClick = new Bundle();
                simpleItemClick.putString("lw", selectedApp.shortname);
                analyticsLogger.logEvent("Carousel_Item_Selected", simpleItemClick);
            }
        });

        nativeAdContainer = (ViewGroup) view.findViewById(R.id.wallpaper_native_ad_container);

        // Reserves 120 dp for the rewarded-ad setup so that the layout does not jump when content
        // is added.
        if (adConfig.rewardedAdEnabled) {
            nativeAdContainer.setMinimumHeight((int) DimenUtils.dpToPx(120, getContext()));
        }

        downloadButton = (TextView) view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(downloadClickListener);
        // loadWallpapers must run after carouselAdapter is set, because populateCarousel hands the
        // items to that adapter.
        loadWallpapers();
        kohii.register(this).addBucket(carouselView);
        Bundle params = new Bundle();
        params.putString("Screen", "set_wallpaper_carousel");
        analyticsLogger.logEvent("Show_Screen", params);
    }

    private final View.OnClickListener downloadClickListener = v -> {
        if (selectedApp == null) {
            return;
        }

        String shortName = selectedApp.shortname;
        // The package name is always "com.privolor.livewallpaper." plus the short name;
        // updateApplyButton builds the same string and the two must stay in step.
        String packageName = "com.privolor.livewallpaper." + shortName;

        // This check uses only the resources on disk, while the label also needs the downloaded
        // flag, so a button reading Unlock can still apply directly.
        if(AppDiskManager.appResourcesExist(getContext(), packageName, shortName)) {
            Log.d(TAG, "onDownloadClick - appResourcesExist");
            Bundle simpleItemClick = new Bundle();
            simpleItemClick.putString("label", "apply_default_lw");
            analyticsLogger.logEvent("buttonClick", simpleItemClick);
            applyWallpaper(packageName);
        } else {
            Log.d(TAG, "onDownloadClick - appResourcesExist false");
            Bundle simpleItemClick = new Bundle();
            simpleItemClick.putString("label", "download_gallery_lw");
            simpleItemClick.putString("App_Name", shortName);
            analyticsLogger.logEvent("buttonClick", simpleItemClick);
            DownloadThemeDialogWithAd.newInstance(packageName, false).show(getFragmentManager(), TAG);
        }
    };

    private void applyWallpaper(String packageName) {
        Log.d(TAG, "applyWallpaper");
        // Set before the event is posted, so that the resume which follows the apply flow records
        // it.
        applyPending = true;

        EventBus.getInstance().post(OnApplyPackage.newBuilder()
                .packageName(packageName)
                .showPreviewScreen(true)
                .build());
    }

    private void styleCallToAction(View adView) {
        if (adView == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // Tries the vibrant, dark vibrant and dominant swatches in that order, and uses the colour
        // resource when all three are missing or no palette has loaded yet.
        Palette.Swatch swatch = null;
        if (palette != null) {
            swatch = palette.getVibrantSwatch();
            if (swatch == null) {
                swatch = palette.getDarkVibrantSwatch();
            }

            if (swatch == null) {
                swatch = palette.getDominantSwatch();
            }
        }

        int bgColor = swatch == null ? ContextCompat.getColor(context, R.color.detail_native_cta) : swatch.getRgb();

        StateListDrawable drawable = new StateListDrawable();
        PaintDrawable bgDrawable = new PaintDrawable(bgColor);
        // Corners are rounded to 30 dp for every ad layout except admob_native_small, which keeps
        // square corners.
        if (adConfig.unifiedLayoutRes != R.layout.admob_native_small) {
            bgDrawable.setCornerRadius(DimenUtils.dpToPx(30, context));
        }

        // An empty state set matches every state, so the button has the same background whether it
        // is pressed or not.
        drawable.addState(new int[0], bgDrawable);
        adView.setBackground(drawable);
    }

    private Observable<ContentAdResult> loadAds() {
        return carouselViewModel.loadContentAd(true);
    }

    private void displayNative(AdResult result) {
        Log.d(TAG, "displayNative");
        // An error leaves the container as it was, so the ad shown before, if any, stays in place.
        if (result.isError()) {
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }

        // Results that are not content ads are released unless they are still loading, so they are
        // never shown.
        if (result.isContentAd()) {
            renderNativeAd(((ContentAdResult)result).contentAd);
        } else {
            if (!result.isLoading()) {
                result.release();
            }
        }
    }

    private void renderNativeAd(UnifiedNativeAd unifiedAd) {
        NativeAdPresenter presenter = new NativeAdPresenter(getContext());
        View adView = presenter.createUnifiedAdView(unifiedAd, ScreenConfig.get().unifiedLayoutRes);
        // Clearing the container first means that each refresh shows one ad at most.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);
        // The style is applied after the view is built; by now the zip in refreshAd has already
        // stored the palette of the current wallpaper's preview.
        styleCallToAction(adView.findViewById(R.id.call_to_action));
    }

    /**
     * Load the preview image and extract its color palette
     *
     * @return a single that emits the palette of the preview image
     */
    private Single<Palette> loadPreviewBitmap() {
        // Without a preview name the placeholder drawable is decoded instead, so a palette is
        // still produced and the zip in refreshAd can complete.
        String previewName = selectedApp != null ? selectedApp.preview_por : null;
        Picasso picasso = Picasso.get();
        ImageLoader.RequestFactory.RequestBuilder builder = ImageLoader.RequestFactory.newBuilder().setPicasso(picasso);
        if (StringUtils.isNotEmpty(previewName)) {
            builder.setUrl(getPreviewUrl());
        } else {
            builder.setPlaceholderRes(R.drawable.wallpaper_thumb);
        }

        // The bitmap is loaded on the main thread, then the palette is taken from it; a fixed green
        // stands in when the image yields no colours.
        return Single.create(builder.build())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(bitmap -> ImageLoader.BitmapFilters.createPalette(bitmap, Color.parseColor("#42a847")));
    }

    /**
     * Get the path of the preview image
     *
     * @return the full path of the preview image, or the placeholder's resource name if there is none
     */
    private String getPreviewUrl() {
        String portPromoName = selectedApp != null ? selectedApp.preview_por : null;
        if (StringUtils.isNotEmpty(portPromoName)) {
            return ImagePaths.getBaseUrl(getContext()) + "images/" + portPromoName;
        } else {
            return getResources().getResourceName(R.drawable.wallpaper_thumb);
        }
    }

    private void refreshAd() {
        // Only the first branch that applies runs, in this order: hide after enough clicks,
        // native, banner, interstitial, rewarded. The hidden container is made invisible, so it
        // still takes up space.
        if (ScreenConfig.get().hideAdsAfterClicks && ThemeSettings.hasEnoughAdClicks(getContext())) {
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.INVISIBLE);
            }
        } else if (adConfig.nativeAdEnabled) {
            // zip pairs emissions one to one. The palette side emits once, so each refresh shows
            // at most one ad, and if either side ends without emitting, nothing is shown.
            Observable.zip(loadAds(), loadPreviewBitmap().toObservable(), (ad, loadedPalette) -> {
                        palette = loadedPalette;
                        return ad;
                    })
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(WallpapersCarouselFragment.this, Lifecycle.Event.ON_PAUSE)))
                    .subscribe(ad -> displayNative(ad), throwable -> Log.e(TAG, "loadAndDisplayAd", throwable));
        } else if (adConfig.bannerAdEnabled) {
            Context context = getContext();
            // A new banner is built and loaded on every refresh, and it replaces whatever view the
            // container held.
            BannerAdView bannerAd = new BannerAdView(context,
                    getString(R.string.admob_banner_main),
                    AdSize.SMART_BANNER,
                    "wallpaper",
                    ConnectionUtils.isConnected(context),
                    ConnectionUtils.isWifiConnected(context),
                    AdConfig2.builder().setPlacement("detail_lw").build());
            bannerAd.load();

            nativeAdContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(bannerAd.getView());
            nativeAdContainer.setVisibility(View.VISIBLE);
        } else if (adConfig.interstitialAdEnabled) {
            showInterstitialAd();
        } else if (adConfig.rewardedAdEnabled) {
            showRewardedAd();
        }
    }

    private void showInterstitialAd() {
    }

    private void showRewardedAd() {
    }

    private void loadWallpapers() {
        // A fresh list is made on each call, so entries from an earlier load never pile up.
        apps = new ArrayList<>();

        ConfigResponse configResponse = ConfigResponse.load(getContext());
        // With an empty config the carousel stays empty, nothing is selected, and the button keeps
        // the text from its layout.
        if (configResponse.isEmpty()) {
            return;
        }

        if (configResponse.hasPairedLW()) {
            AppAttrib pairedLW = configResponse.pairedLW;

            // A missing or "none" preview_video is replaced by the short name plus ".mp4"; for
            // short name "abc" it becomes "abc.mp4". This changes the loaded config object itself.
            if (StringUtils.isEmpty(pairedLW.preview_video) || "none".equals(pairedLW.preview_video)) {
                pairedLW.preview_video = pairedLW.shortname + ".mp4";
            }
            apps.add(pairedLW);
        }

        if (configResponse.hasMoreLivewallpapers()) {
            apps.addAll(configResponse.more_lw);
        }

        populateCarousel(apps);
    }

    private void updateApplyButton() {
        if (selectedApp == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        String shortName = selectedApp.shortname;
        boolean appResourcesExist = AppDiskManager.appResourcesExist(context, "com.privolor.livewallpaper." + shortName, shortName);
        boolean isUserDownloaded = ThemeSettings.isUserDownloadedLw(context);
        // The label reads Apply only when both checks pass; resources on disk without the flag, or
        // the flag without resources, both give Unlock.
        boolean alreadyDownloaded = appResourcesExist && isUserDownloaded;
        int stringRes = alreadyDownloaded ? R.string.apply : R.string.unlock;
        downloadButton.setText(stringRes);
    }

    private void populateCarousel(List<AppAttrib> appsList) {
        if (appsList == null || appsList.isEmpty()) {
            return;
        }

        // One CarouselItem is made per wallpaper, in the same order, which keeps carousel
        // positions in step with the apps list.
        List<CarouselItem> items = new ArrayList<>(appsList.size());
        for (AppAttrib app : appsList) {
            items.add(CarouselItem.from(getContext(), app));
        }
        carouselAdapter.setItems(items);
    }
}
