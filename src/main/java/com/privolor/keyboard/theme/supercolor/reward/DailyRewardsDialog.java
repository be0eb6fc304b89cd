/*
 * Shows the reward list from the activity-scoped RewardsViewModel and ties it to the rewarded ad's
 * status and reward live data, the claimed-reward stream and the native ad stream. A tap on an
 * unlocked reward claims it at once. A locked reward is kept as pendingItem; its video loads and
 * shows on READY, and the reward callback marks it watched and emits it. Each claimed reward goes
 * to getWallpaper, which opens the preview or waits for the download dialog's bus event.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AdsController;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.wallpaper.DownloadThemeDialogWithAd;
import com.privolor.keyboard.theme.supercolor.wallpaper.LiveWallpaperHelper;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.squareup.otto.Subscribe;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The daily rewards: an unlocked reward is claimed with a tap, a locked one after a rewarded
 * video; the claim ad shows below the list. A claimed reward's live wallpaper is downloaded when
 * it isn't on disk, then its preview opens.
 */
public class DailyRewardsDialog extends DialogFragment {

    public static final String TAG = "DailyRewardsDialog";

    /**
     * The view model is activity-scoped, so this dialog shares reward state and the rewarded ad
     * with its host and with later instances of the dialog.
     */
    private RewardsViewModel viewModel;
    private RewardsAdapter adapter;
    private AdsController rewardedAd;
    // the locked reward that the video being shown unlocks
    private RewardItem pendingItem;
    // the claimed reward's wallpaper that is downloading
    private String downloadingShortName;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_daily_rewards, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewModel = ViewModelProviders.of(requireActivity()).get(RewardsViewModel.class);
        // The adapter starts from a snapshot, and refresh() reloads it after each change because
        // the list does not observe the view model.
        adapter = new RewardsAdapter(viewModel.loadRewards());
        adapter.setOnItemClickListener((itemView, position, item) -> onRewardClicked(position, item));
        RecyclerView list = view.findViewById(R.id.daily_rewards_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        view.findViewById(R.id.daily_rewards_close).setOnClickListener(v -> dismiss());

        rewardedAd = viewModel.getRewardedAd();
        rewardedAd.getStatusLiveData().observe(getViewLifecycleOwner(), status -> {
            // The video shows only for a tap still waiting; a READY status with no pending item is
            // ignored.
            if (pendingItem != null && status == AdStatus.READY) {
                rewardedAd.showRewardedAd(requireActivity());
            }
        });
        rewardedAd.getRewardedLiveData().observe(getViewLifecycleOwner(), reward -> {
            if (pendingItem != null) {
                // The item is marked watched and emitted before pendingItem is cleared, then the
                // list reloads to show the new state. A reward event with nothing pending is
                // ignored.
                viewModel.markWatched(pendingItem);
                viewModel.emitReward(pendingItem);
                pendingItem = null;
                refresh();
            }
        });

        // AutoDispose ends this subscription with the view's lifecycle, so a claim arriving after
        // the view is gone is not handled.
        viewModel.getClaimedRewards()
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(this::getWallpaper);

        ViewGroup adContainer = view.findViewById(R.id.daily_rewards_ad);
        // Ad results are moved to the main thread before views are touched; an empty result keeps
        // the current ad view.
        viewModel.getNativeAdObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(result -> {
                    if (!result.isEmpty()) {
                        adContainer.removeAllViews();
                        adContainer.addView(new NativeAdPresenter(getContext())
                                .createAdView(result, R.layout.admob_native_small));
                    }
                });
    }

    private void onRewardClicked(int position, RewardItem item) {
        // A claimed reward ignores taps, so it cannot be claimed twice.
        if (item.claimed) {
            return;
        }
        if (item.unlocked) {
            viewModel.setSelectedIndex(position);
            viewModel.claimSelected();
            refresh();
        } else {
            // Tapping another locked item before the reward arrives replaces the pending item.
            pendingItem = item;
            rewardedAd.loadRewardedAd();
        }
    }

    private void getWallpaper(RewardItem item) {
        String shortName = item.attrib.shortname;
        if (LiveWallpaperHelper.isDownloaded(getContext(), shortName)) {
            openPreview(shortName);
        } else {
            // The short name is kept so the download event can be matched to this reward.
            downloadingShortName = shortName;
            DownloadThemeDialogWithAd.newInstance(LiveWallpaperHelper.getPackageName(shortName), false)
                    .show(getParentFragmentManager(), "DownloadThemeDialogWithAd");
        }
    }

    @Subscribe
    public void onDownloadEvent(DialogDissmisedEvent event) {
        // Only a successful download of the same wallpaper opens its preview; other download
        // events are ignored.
        if (event.success && AppUtils.getShortName(event.packageName).equals(downloadingShortName)) {
            openPreview(downloadingShortName);
        }
    }

    // The activity that hosts the rewards opens the preview.
    private void openPreview(String shortName) {
        dismiss();
        EventBus.getInstance().post(OnApplyPackage.newBuilder()
                .packageName(LiveWallpaperHelper.getPackageName(shortName))
                .showPreviewScreen(true)
                .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog listens on the bus only while resumed, so a download that finishes while it
        // is paused is not seen.
        EventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(this);
    }

    private void refresh() {
        adapter.setItems(viewModel.loadRewards());
        adapter.notifyDataSetChanged();
    }
}
