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
import androidx.lifecycle.e0;

import com.facebook.appevents.AppEventsLogger;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Analytics;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.adconfig.AdPlacementConfig;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig2;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.BannerAdView;
import com.privolor.keyboard.theme.supercolor.ads.ContentAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.carousel.ThemeAdapter;
import com.privolor.keyboard.theme.supercolor.carousel.ThemeItem;
import com.privolor.keyboard.theme.supercolor.carousel.ThemeViewModel;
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

import io.reactivex.disposables.a;
import io.reactivex.i;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.exoplayer.Kohii;

/**
 * Carousel screen: lists this app first, then the themes from the loaded config, and shows an ad
 * under the selected item. The ad refreshes on resume and whenever a different item is selected.
 */
public class KeyboardsCarouselFragment extends Fragment {

    private DiscreteScrollView carousel;
    private ThemeAdapter adapter;
    private b.p.a.b_2 palette;
    private ViewGroup adContainer;
    private TextView adLabel;
    private Kohii kohii;
    private List<ThemeAttrib> themes = new ArrayList<>();
    private ThemeAttrib selectedTheme;
    private TextView downloadButton;
    private int selectedPosition = -1;
    private a disposables = new a();

    //Analytics
    private AppEventsLogger analytics;

    //Ads
    private ThemeViewModel viewModel;
    private AdPlacementConfig adConfig;

    /**
     * Applies the selected theme or opens it for download
     */
    private final View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle params = new Bundle();
            params.putString("label", "apply_kb");
            analytics.i("buttonClick", params);

            // Clicks before any item is selected only log the button event.
            if (KeyboardsCarouselFragment.this.selectedTheme == null) return;
            if (KeyboardsCarouselFragment.this.selectedTheme.isPaired) {
                Main.applyThemeWithName(getActivity(), KeyboardsCarouselFragment.this.selectedTheme.shortname);
            } else {
                Main.openAppOrMarket(getContext(), KeyboardsCarouselFragment.this.selectedTheme.shortname);
            }
        }
    };

    private void styleCallToAction(View adView){
        if(adView == null) return;
        Context context = getContext();
        if (context == null) return;

        // Swatches are tried in a fixed order, each only if the previous one returned null. With
        // no palette or no swatch, the color falls back to the detail_native_cta resource.
        b.p.a.b_2.d_2 swatch = null;
        if (this.palette != null) {
            swatch = palette.l();
            if (swatch==null){
                swatch = palette.g();
            }
            if (swatch==null){
                swatch = palette.h();
            }
        }

        @ColorInt int callToActionColor = swatch == null ? androidx.core.content.a.d(context, R.color.detail_native_cta) : swatch.e();

        final StateListDrawable stateListDrawable = new StateListDrawable();
        final PaintDrawable normal = new PaintDrawable(callToActionColor);
        if(adConfig.nativeLayout != R.layout.admob_native_small) { // don't make buttons round on small ads
            normal.setCornerRadius(DimenUtils.dpToPx(30, context));
        }

        // An empty state set matches every state, so the button uses the same drawable when
        // pressed or focused.
        stateListDrawable.addState(new int[0], normal);
        adView.setBackground(stateListDrawable );
    }

    private i<ContentAdResult> createAdSource() {
        return viewModel.loadNativeAd(true);
    }

    private void displayAdResult(AdResult adResult) {
        Log.d("KeyboardCarousel", "displayNative");
        if (adResult.isError()) {
            Log.d("KeyboardCarousel", "displayNative - error. Skipping.");
            return;
        }

        if (adResult.isContentAd()) {
            showNativeAd(((ContentAdResult) adResult).contentAd);
        } else if (adResult.isAdmobAd()) {
            // other ad types are not shown here
        }
    }

    private void showNativeAd(@NonNull com.google.android.gms.ads.formats.j nativeAd) {
        NativeAdPresenter adPresenter = new NativeAdPresenter(getContext());
        View adView = adPresenter.createView(nativeAd, adConfig.nativeLayout);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        View callToActionButton = adView.findViewById(R.id.call_to_action);
        styleCallToAction(callToActionButton);
    }

    private io.reactivex.p<b.p.a.b_2> loadPalette() {
        final Picasso picasso = Picasso.h();

        ImageLoader.RequestFactory.RequestBuilder builder = ImageLoader.RequestFactory.newBuilder();
        builder.setPicasso(picasso);
        builder.setUrl(getPreviewUri());

        int defaultColor = Color.parseColor("#42a847");

        // Observes on the main thread, so the palette is created there from the loaded bitmap.
        // #42a847 is the color used where the image yields none.
        return io.reactivex.p
                .e(builder.build())
                .o(io.reactivex.u.b.a.a())
                .j(bitmap -> ImageLoader.BitmapFilters.createPalette(bitmap, defaultColor));
    }

    private String getPreviewUri() {
        // A blank or missing preview falls back to the bundled wallpaper_thumb resource name
        // instead of a remote URL.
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
        // Once enough ad clicks are recorded, the container is left INVISIBLE rather than GONE, so
        // it keeps its layout space.
        if (adConfig.limitAdClicks && ThemeSettings.hasEnoughAdClicks(getContext())) {
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.INVISIBLE);
            }
        } else if (adConfig.nativeEnabled) {
            ((com.uber.autodispose.i<ContentAdResult>) i.Z(
                    createAdSource(),
                    loadPalette().p(),
                    (contentAd, palette) -> {
                        this.palette = palette;
                        return contentAd;
                    })
                    .i(com.uber.autodispose.b_2.a(
                            com.uber.autodispose.android.lifecycle.b_2.i(this, Lifecycle.Event.ON_PAUSE))))
                    .g(adResult -> displayAdResult(adResult),
                            error -> Log.e("KeyboardCarousel", "loadAndDisplayAd", error));
        } else if (adConfig.bannerEnabled) {
            Context context = getContext();
            String adUnitId = getString(R.string.admob_banner_main);
            com.google.android.gms.ads.d_2 adSize = com.google.android.gms.ads.d_2.g;
            boolean online = ConnectionUtils.isConnected(context);
            boolean wifi = ConnectionUtils.isWifiConnected(context);
            AdConfig2 config = AdConfig2.builder()
                    .setPlacement("detail_kb")
                    .build();
            BannerAdView bannerView = new BannerAdView(context, adUnitId, adSize, "keyboard", online, wifi, config);
            bannerView.load();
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
        // A fresh list is created each time, so a reload never stacks duplicates. If the config is
        // empty, nothing is submitted and the adapter keeps its previous items.
        themes = new ArrayList<>();

        ConfigResponse config = ConfigResponse.load(getContext());

        if (config.isEmpty()) return;

        //Add this app in first position
        ThemeAttrib thisApp = new ThemeAttrib();
		thisApp.shortname = ThemeUtils.getAppPackageName();
        String preview = null;
        // Uses config.preview when it is non-empty, and otherwise the app icon.
        if (config.preview!=null && !config.preview.isEmpty()) preview=config.preview;
        if (preview==null) preview= config.icon;
        thisApp.preview = preview;
        // Marked paired so the first item shows "apply" and applies by name instead of opening the
        // store.
        thisApp.isPaired =true;
        themes.add(thisApp);

        if (config.kb_carousel!=null && !config.kb_carousel.isEmpty()) {
            themes.addAll(config.kb_carousel);
        }
        submitThemes(themes);
    }

    private void submitThemes(List<ThemeAttrib> themes) {
        // An empty list is ignored rather than clearing the adapter.
        if (themes == null || themes.isEmpty()) return;
        List<ThemeItem> items = new ArrayList<>(themes.size());
        for (ThemeAttrib theme : themes) {
            items.add(ThemeItem.from(getContext(), theme));
        }
        adapter.submitList(items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so it is shared with other fragments of that
        // activity.
        viewModel = new e0(requireActivity()).a(ThemeViewModel.class);
        kohii = Kohii.j(this);
        analytics = AppEventsLogger.j(getContext());
        adConfig = AdPlacementConfig.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(adConfig.carouselLayout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(this);
        // Clears the subscriptions added so far; a disposed container rejects later additions.
        if (disposables != null) disposables.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
        refreshAd();
        Analytics.getInstance().trackScreen("Keyboard Carousel");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
        adLabel = (TextView) view.findViewById(R.id.ad_label);
        carousel = (DiscreteScrollView) view.findViewById(R.id.carousel);

        adapter = new ThemeAdapter(getContext(),R.layout.item_videocarousel_keyboard, kohii);
        carousel.setOrientation(DSVOrientation.HORIZONTAL);
        carousel.setOffscreenItems(2);
        carousel.setOverScrollEnabled(true);
        carousel.setItemTransformer(new com.yarolegovich.discretescrollview.transform.b_2.a()
                .c(1f)
                .d(0.9f)
                .e(Pivot.X.CENTER)
                .g(Pivot.Y.CENTER)
                .b());
        carousel.setAdapter(adapter);
        // Index 0 is always this app (see loadThemes), so position maps straight into themes. The
        // size check guards against a position the adapter has but the themes list does not.
        carousel.k((x, position) -> {
            // The listener can fire again for the item already shown; returning early avoids
            // reloading the ad and logging the selection twice.
            if (selectedPosition == position) return; //same item selected
            selectedPosition = position;
            if (position < themes.size()) {
                selectedTheme = themes.get(position);
                if (selectedTheme.isPaired) {
                    downloadButton.setText(R.string.apply);
                    if (adLabel != null) adLabel.setVisibility(View.GONE);
                }else {
                    downloadButton.setText(R.string.download_theme);
                    if (adLabel != null) adLabel.setVisibility(View.VISIBLE);
                }
                refreshAd();

                Bundle params = new Bundle();
                params.putString("kb", selectedTheme.shortname);
                analytics.i("Carousel_Item_Selected", params);
            }
        });

        adContainer = (ViewGroup) view.findViewById(R.id.wallpaper_native_ad_container);
        // The minimum height reserves room so the layout does not jump when a backup ad is shown.
        if(adConfig.backupEnabled) {
            int minHeight = (int) DimenUtils.dpToPx(120f, getContext());
            adContainer.setMinimumHeight(minHeight);
        }
        downloadButton = (TextView) view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(applyClickListener);

        loadThemes();
        // Binds video playback to the carousel once its adapter and items are set.
        kohii.f(this).g(carousel);

        Bundle params = new Bundle();
        params.putString("Screen", "Customization");
        analytics.i("Show_Screen", params);
    }
}
