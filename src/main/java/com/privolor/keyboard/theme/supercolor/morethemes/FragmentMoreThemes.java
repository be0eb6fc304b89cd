/*
 * Shows the recommended-themes list from the remote config, with one AdMob native ad placed as the
 * second row. When the device is online, it builds the adapter from ConfigResponse's you-may-like
 * themes. When offline, it hides the list and shows the no-internet view, leaving the adapter
 * null. It then logs a Show_Screen event to Facebook and observes MoreThemesViewModel, which is
 * scoped to the hosting activity. Ad results from that view model pass through displayAd into the
 * adapter. Because of that scope, the view model outlives this fragment's view.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AppInstallAdResult;
import com.privolor.keyboard.theme.supercolor.ads.ContentAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

import java.util.List;

public class FragmentMoreThemes extends BaseFragment {

    /**
     * Assigned only when the device is online at view creation.
     */
    RecyclerView recyclerView;
    /**
     * Null until setupRecyclerView runs. displayAd checks it before any ad reaches the list.
     */
    private MoreThemesAdapter adapter;
    String logTag = "FragmentMoreThemes";
    private MoreThemesViewModel viewModel;
    private AppEventsLogger eventsLogger;

    /**
     * The view model forwards only non-null, non-error results, so the error check is a second
     * guard. App-install and content results are cast to their subclasses to reach the ad object.
     * An empty result, or any other kind, shows nothing.
     */
    private void displayAd(AdResult adResult) {
        Log.d(logTag, "displayAd");
        if (adResult.isError()) {
            Log.d(logTag, "displayNative - error. Skipping.");
            return;
        }
        // Offline there is no list to place the ad in.
        if (adapter == null) {
            return;
        }
        if (!adResult.isEmpty()) {
            if (adResult.isAppInstallAd()) {
                displayAdmobNativeAd(((AppInstallAdResult) adResult).appInstallAd);
            } else if (adResult.isContentAd()) {
                displayAdmobNativeContent(((ContentAdResult) adResult).contentAd);
            }
        }
    }

    private void displayAdmobNativeAd(NativeAd nativeAd) {
        Log.d(logTag, "displayAdmobNative");

        //place ad at index 1
        if (adapter.themes != null && adapter.themes.size() > 0) {
            ThemeAttrib adItem = new ThemeAttrib();
            adItem.isAd = true;
            adapter.themes.add(1, adItem);
            adapter.notifyItemInserted(1);
        }

        View adView = new NativeAdPresenter(getContext())
                .inflateAdView(nativeAd, R.layout.admob_big_layout_content, R.layout.admob_big_layout_app);
        adapter.setAdView(adView);
    }

    private void displayAdmobNativeContent(UnifiedNativeAd nativeAd) {
        Log.d(logTag, "displayAdmobNative");

        //place ad at index 1
        if (adapter.themes != null && adapter.themes.size() > 0) {
            ThemeAttrib adItem = new ThemeAttrib();
            adItem.isAd = true;
            adapter.themes.add(1, adItem);
            adapter.notifyItemInserted(1);
        }

        View adView = new NativeAdPresenter(getContext()).createUnifiedAdView(nativeAd,
                R.layout.admob_native_more_themes);
        adapter.setAdView(adView);
    }

    private void setupRecyclerView(List<ThemeAttrib> recommendedThemes) {
        // The adapter keeps this list reference. Inserting the ad row therefore changes the same
        // list object that getYouMayLike returned.
        adapter = new MoreThemesAdapter(recommendedThemes, getActivity());

        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
    }

    private void loadRecommendedThemes() {
        List<ThemeAttrib> recommendedThemes = ConfigResponse.load(getContext())
                .getYouMayLike();

        setupRecyclerView(recommendedThemes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onViewCreated logs the screen event.
        eventsLogger = AppEventsLogger.newLogger(getContext());
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Offline, the recycler view is never set up, so adapter stays null and displayAd skips
        // an ad that arrives later.
        if (ConnectionUtils.isConnected(getContext())) {
            recyclerView = rootView.findViewById(R.id.rvRecommended);
            loadRecommendedThemes();
        } else {
            rootView.findViewById(R.id.recyclerviewHolder).setVisibility(View.GONE);
            rootView.findViewById(R.id.noInternet).setVisibility(View.VISIBLE);
        }

        // Logged each time the view is created, whether online or offline.
        Bundle params = new Bundle();
        params.putString("Screen", "more_themes");
        eventsLogger.logEvent("Show_Screen", params);

        // With no attached activity there is no shared view model, so no ad is observed for this
        // view.
        if (getActivity() != null) {
            viewModel = ViewModelProviders.of(getActivity()).get(MoreThemesViewModel.class);
            // The observer is bound to the view's lifecycle, so it ends with the view it fills.
            viewModel.getAdLiveData().observe(getViewLifecycleOwner(), new Observer<AdResult>() {

                @Override
                public void onChanged(@Nullable AdResult adResult) {
                    displayAd(adResult);
                }
            });
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_step_3;
    }
}
