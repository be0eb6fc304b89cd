/*
 * Shows a horizontal carousel of keyboard themes, with this app first and then the themes from the
 * config, plus a button that applies or downloads the centred theme. Each resume and each change
 * of selection calls refreshAd, which picks one ad mode from the placement config. In order, it
 * hides the ads once the click limit is reached, or shows a native ad whose call-to-action is
 * tinted from the selected theme's preview palette, or a banner, or the fallback or backup hooks.
 * onCreate must set viewModel, kohii, analytics and adConfig before onCreateView and onViewCreated
 * use them. Carousel positions are used directly as indexes into the themes list.
 */
package com.privolor.keyboard.theme.supercolor.customization;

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

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.palette.graphics.Palette;

import com.facebook.appevents.AppEventsLogger;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.adconfig.AdPlacementConfig;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.BannerAdView;
import com.privolor.keyboard.theme.supercolor.ads.ContentAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.carousel.CarouselAdapter;
import com.privolor.keyboard.theme.supercolor.carousel.CarouselItem;
import com.privolor.keyboard.theme.supercolor.carousel.CarouselViewModel;
import com.privolor.keyboard.theme.supercolor.helper.ImageLoader;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.ConnectionUtils;
import com.privolor.keyboard.theme.utils.DimenUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import core.common.utils.analytics.Analytics;
import kohii.v1.exoplayer.Kohii;

public class KeyboardsCarouselFragment extends Fragment {

    private DiscreteScrollView carousel;
    private CarouselAdapter adapter;
    private Palette palette;
    private ViewGroup adContainer;
    private TextView adLabel;
    private Kohii kohii;
    /**
     * Its indexes match the adapter items one to one, because submitThemes builds the items in the
     * same order; loadThemes replaces the whole list.
     */
    private List<ThemeAttrib> themes = new ArrayList<>();
    private ThemeAttrib selectedTheme;
    private TextView downloadButton;
    /**
     * Starts at -1, so the first item-changed callback, at position 0, is not skipped as a repeat.
     */
    private int selectedPosition = -1;
    private CompositeDisposable disposables = new CompositeDisposable();

    //Analytics
    private AppEventsLogger analytics;

    //Ads
    private CarouselViewModel viewModel;
    /**
     * A singleton that supplies the carousel layout, the native layout and the ad mode flags read
     * by refreshAd.
     */
    private AdPlacementConfig adConfig;

    /**
     * Applies the selected theme or opens it for download
     */
    private final View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle params = new Bundle();
            params.putString("label", "apply_kb");
            // The click is logged before the null check, so it is counted even when nothing is
            // selected.
            analytics.logEvent("buttonClick", params);

            if (KeyboardsCarouselFragment.this.selectedTheme == null) return;
            // A paired theme is applied by its shortname; any other theme is opened as an app or
            // in the market by that same shortname.
            if (KeyboardsCarouselFragment.this.selectedTheme.isPaired) {
                Main.applyThemeByName(getActivity(), KeyboardsCarouselFragment.this.selectedTheme.shortname);
            } else {
                Main.openAppOrMarket(getContext(), KeyboardsCarouselFragment.this.selectedTheme.shortname);
            }
        }
    };

    private void styleCallToAction(View adView){
        if(adView == null) return;
        Context context = getContext();
        if (context == null) return;

        Palette.Swatch swatch = null;
        // Swatches are tried in order: vibrant, then dark vibrant, then dominant. If the palette
        // is null or all three are missing, the colour resource is used instead.
        if (this.palette != null) {
            swatch = palette.getVibrantSwatch();
            if (swatch==null){
                swatch = palette.getDarkVibrantSwatch();
            }
            if (swatch==null){
                swatch = palette.getDominantSwatch();
            }
        }

        @ColorInt int callToActionColor = swatch == null ? ContextCompat.getColor(context, R.color.detail_native_cta) : swatch.getRgb();

        final StateListDrawable stateListDrawable = new StateListDrawable();
        final PaintDrawable normal = new PaintDrawable(callToActionColor);
        // The small native layout keeps square corners; every other layout gets a 30dp corner
        // radius.
        if(adConfig.nativeLayout != R.layout.admob_native_small) { // don't make buttons round on small ads
            normal.setCornerRadius(DimenUtils.dpToPx(30, context));
        }

        // An empty state set matches every state, so this one drawable is used whether the button
        // is pressed or not.
        stateListDrawable.addState(new int[0], normal);
        adView.setBackground(stateListDrawable );
    }

    private Observable<ContentAdResult> createAdSource() {
        return viewModel.loadContentAd(true);
    }

    private void displayAdResult(AdResult adResult) {
        Log.d("KeyboardCarousel", "displayNative");
        // An error result leaves whatever the container already shows.
        if (adResult.isError()) {
            Log.d("KeyboardCarousel", "displayNative - error. Skipping.");
            return;
        }

        // Only content ads are shown; AdMob-type results are accepted but draw nothing.
        if (adResult.isContentAd()) {
            showNativeAd(((ContentAdResult) adResult).contentAd);
        } else if (adResult.isAdmobAd()) {
            // other ad types are not shown here
        }
    }

    private void showNativeAd(@NonNull UnifiedNativeAd nativeAd) {
        NativeAdPresenter adPresenter = new NativeAdPresenter(getContext());
        View adView = adPresenter.createUnifiedAdView(nativeAd, adConfig.nativeLayout);
        // The container is cleared first, so it never holds more than one ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        View callToActionButton = adView.findViewById(R.id.call_to_action);
        styleCallToAction(callToActionButton);
    }

    /**
     * Loads the preview image with Picasso and turns the bitmap into a Palette, passing a default
     * colour to createPalette.
     */
    private Single<Palette> loadPalette() {
        final Picasso picasso = Picasso.get();

        ImageLoader.RequestFactory.RequestBuilder builder = ImageLoader.RequestFactory.newBuilder();
        builder.setPicasso(picasso);
        builder.setUrl(getPreviewUri());

        int defaultColor = Color.parseColor("#42a847");

        return Single
                .create(builder.build())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(bitmap -> ImageLoader.BitmapFilters.createPalette(bitmap, defaultColor));
    }

    private String getPreviewUri() {
        // A preview name such as "a.png" becomes the base URL plus "images/a.png"; with no name,
        // the resource name of the bundled thumbnail is used.
        String imageName = (selectedTheme != null) ? selectedTheme.preview : null;
        if (StringUtils.isNotEmpty(imageName)) {
            //just get the resource url
            String imagePath = ImagePaths.getBaseUrl(getContext());
            return imagePath + "images/" + imageName;

        } else {
            //assume we have a drawable resource
            return getResources().getResourceName(R.drawable.wallpaper_thumb);
        }
    }

    private void refreshAd() {
        // The click limit is checked first, so it hides the container even when native ads are
        // enabled.
        if (adConfig.limitAdClicks && ThemeSettings.hasEnoughAdClicks(getContext())) {
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.INVISIBLE);
            }
        } else if (adConfig.nativeEnabled) {
            // zip waits for both the ad and the palette. It stores the palette before returning
            // the ad, so styleCallToAction sees the palette for the current theme.
            Observable.zip(
                    createAdSource(),
                    loadPalette().toObservable(),
                    (contentAd, palette) -> {
                        this.palette = palette;
                        return contentAd;
                    })
                    .as(AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE)))
                    .subscribe(adResult -> displayAdResult(adResult),
                            error -> Log.e("KeyboardCarousel", "loadAndDisplayAd", error));
        } else if (adConfig.bannerEnabled) {
            Context context = getContext();
            String adUnitId = getString(R.string.admob_banner_main);
            AdSize adSize = AdSize.SMART_BANNER;
            boolean online = ConnectionUtils.isConnected(context);
            boolean wifi = ConnectionUtils.isWifiConnected(context);
            AdConfig2 config = AdConfig2.builder()
                    .setPlacement("detail_kb")
                    .build();
            BannerAdView bannerView = new BannerAdView(context, adUnitId, adSize, "keyboard", online, wifi, config);
            bannerView.load();
            // Colour 0 is fully transparent, so only the banner's own content shows.
            adContainer.setBackgroundColor(0);
            adContainer.removeAllViews();
            adContainer.addView(bannerView.getView());
            adContainer.setVisibility(View.VISIBLE);
        } else if (adConfig.fallbackEnabled) {
            showFallbackAd();
        } else if (adConfig.backupEnabled) {
            showBackupAd();
        }
    }

    private void showFallbackAd() {
    }

    private void showBackupAd() {
    }

	private void loadThemes() {
        // The list is reset first; if the config is empty, it stays empty and the adapter keeps
        // its previous items.
        themes = new ArrayList<>();

        ConfigResponse config = ConfigResponse.load(getContext());

        if (config.isEmpty()) return;

        //Add this app in first position
        ThemeAttrib thisApp = new ThemeAttrib();
		thisApp.shortname = ThemeUtils.getAppPackageName();
        String preview = null;
        // A non-empty config preview is preferred; otherwise the config icon is used as is, even
        // when it is null.
        if (config.preview!=null && !config.preview.isEmpty()) preview=config.preview;
        if (preview==null) preview= config.icon;
        thisApp.preview = preview;
        // Marked as paired, so this app's entry shows the apply label and is applied directly.
        thisApp.isPaired =true;
        themes.add(thisApp);

        if (config.kb_carousel!=null && !config.kb_carousel.isEmpty()) {
            themes.addAll(config.kb_carousel);
        }
        submitThemes(themes);
    }

    private void submitThemes(List<ThemeAttrib> themes) {
        // For null or empty input the adapter is left as it is.
        if (themes == null || themes.isEmpty()) return;
        List<CarouselItem> items = new ArrayList<>(themes.size());
        for (ThemeAttrib theme : themes) {
            items.add(CarouselItem.from(getContext(), theme));
        }
        adapter.setItems(items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so fragments of the same activity share this CarouselViewModel.
        viewModel = new ViewModelProvider(requireActivity()).get(CarouselViewModel.class);
        kohii = Kohii.get(this);
        analytics = AppEventsLogger.newLogger(getContext());
        adConfig = AdPlacementConfig.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is chosen by the placement config, so adConfig must already be set in
        // onCreate.
        return inflater.inflate(adConfig.carouselLayout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the register call in onResume, so the fragment receives
        // events only while it is resumed.
        EventBus.unregister(this);
        if (disposables != null) disposables.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
        // Runs on every resume, because the previous native subscription was disposed at pause.
        refreshAd();
        Analytics.getInstance().trackScreen("Keyboard Carousel");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
        adLabel = (TextView) view.findViewById(R.id.ad_label);
        carousel = (DiscreteScrollView) view.findViewById(R.id.carousel);

        adapter = new CarouselAdapter(getContext(),R.layout.item_videocarousel_keyboard, kohii);
        carousel.setOrientation(DSVOrientation.HORIZONTAL);
        // Keeps two items on each side laid out beyond the screen.
        carousel.setOffscreenItems(2);
        carousel.setOverScrollEnabled(true);
        // The centred item is drawn at full size and its neighbours shrink to 90%, both scaled
        // around their centres.
        carousel.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(0.9f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        carousel.setAdapter(adapter);
        carousel.addOnItemChangedListener((x, position) -> {
            // Repeated callbacks for the same position are skipped, so ads and analytics are not
            // triggered twice.
            if (selectedPosition == position) return; //same item selected
            selectedPosition = position;
            // Positions beyond the themes list are ignored.
            if (position < themes.size()) {
                selectedTheme = themes.get(position);
                if (selectedTheme.isPaired) {
                    downloadButton.setText(R.string.apply);
                    if (adLabel != null) adLabel.setVisibility(View.GONE);
                }else {
                    downloadButton.setText(R.string.download_theme);
                    if (adLabel != null) adLabel.setVisibility(View.VISIBLE);
                }
                // The ad is refreshed for every new selection, because the CTA palette comes from
                // the selected theme's preview.
                refreshAd();

                Bundle params = new Bundle();
                params.putString("kb", selectedTheme.shortname);
                analytics.logEvent("Carousel_Item_Selected", params);
            }
        });

        adContainer = (ViewGroup) view.findViewById(R.id.wallpaper_native_ad_container);
        if(adConfig.backupEnabled) {
            // The backup mode reserves a 120dp minimum height for the ad container.
            int minHeight = (int) DimenUtils.dpToPx(120f, getContext());
            adContainer.setMinimumHeight(minHeight);
        }
        downloadButton = (TextView) view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(applyClickListener);

        // Runs after the adapter is set, because submitThemes writes to it; the download button is
        // also found by now, before the listener can use it.
        loadThemes();
        // Registers the carousel with Kohii as a bucket, so its video items can be managed for
        // playback.
        kohii.register(this).addBucket(carousel);

        Bundle params = new Bundle();
        params.putString("Screen", "Customization");
        analytics.logEvent("Show_Screen", params);
    }
}
