/*
 * Shows a live wallpaper preview where the user picks an overlay effect and a touch effect from
 * two horizontal lists in a bottom sheet. A libgdx renderer child fragment is created by
 * reflection and attached under a fixed tag, and chosen effects are built by VfxEffectFactory and
 * handed to it. Each pick goes through a listener. A locked effect opens a rewarded-video unlock
 * dialog, and an effect that is not downloaded yet starts a download. In both cases the pending
 * choice is kept in retry indices and replayed once the reward or the download completes. The
 * effect lists arrive through PreviewViewModel's config LiveData, saved titles are restored into
 * indices when it arrives, and Apply writes the titles to a per-package file.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.vfx.effect.Effect;
import app.vfx.effect.VfxEffects;
import app.vfx.effect.VfxSelection;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AdsController;
import com.privolor.keyboard.theme.supercolor.helper.ColorThemeHelper;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.AnimationUtils;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.keyboard.theme.utils.ModuleUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.data.VfxServerConfig;
import com.privolor.livewallpaper.data.VfxServerEffect;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.helper.AnimationHelper;
import com.privolor.livewallpaper.helper.SimpleDialog;
import com.privolor.livewallpaper.helper.UnlockWithVideoDialog;
import com.privolor.livewallpaper.helper.VfxResourceLoader;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WallpaperPreviewFragment extends Fragment {
    private static final String ARG_WALLPAPER_PACKAGENAME = "arg_wallpaper_packagename";
    private static final String TAG = "WallpaperPreviewFrag";
    private static final String UNLOCK_DIALOG_TAG = "UnlockWithVideoDialog";
    private Disposable pendingDisposable;
    private ColorThemeHelper previewHelper;
    /**
     * Set while a download is running so downloadVfxResources ignores further requests; cleared on
     * the download's error or completion state.
     */
    private boolean isDownloadingVfx;
    /**
     * Start of the current 2500 ms progress throttle window in vfxDownloadListener.
     */
    private long lastProgressToastTime;
    private String wallpaperPackageName;
    private String wallpaperKey;
    /**
     * Title of the last locked effect tapped; unlocked by VfxLockManager once a reward arrives.
     */
    private String selectedVfxTitle;
    private AdsController adsController;
    private View notchArrow;
    private BottomSheetBehavior bottomSheetBehavior;
    private RotateAnimation arrowCollapseAnimation;
    private RotateAnimation arrowExpandAnimation;
    private ImageView hintImage;
    private View hintBackground;
    private AnimationDrawable swipeHintDrawable;
    private RecyclerView overlayList;
    private RecyclerView touchList;
    private VfxItemAdapter overlayAdapter;
    private VfxItemAdapter touchAdapter;
    private View bottomSheetView;
    private RewardsViewModel rewardsViewModel;
    private PreviewViewModel previewViewModel;
    /**
     * Touch stream from the renderer, set only when this instance created the renderer in
     * onViewCreated; any event stops a running swipe hint.
     */
    private Observable<MotionEvent> touchEventStream;
    private Disposable swipeHintDisposable;
    private final AndroidLifecycleScopeProvider scopeProvider = AndroidLifecycleScopeProvider.from(this);
    /**
     * Item lists run parallel to the effect lists below, index for index, and are rebuilt whenever
     * the config arrives.
     */
    private List<EffectItem> overlayEffectItems = new ArrayList<>();
    private List<EffectItem> touchEffectItems = new ArrayList<>();
    /**
     * Once configObserver has run, index 0 of each list is the "none" entry.
     */
    private List<VfxServerEffect> overlayEffects = new ArrayList<>();
    private List<VfxServerEffect> touchEffects = new ArrayList<>();
    /**
     * Indices into overlayEffects and touchEffects; 0 selects the "none" entry.
     */
    private int selectedOverlayIndex = 0;
    private int selectedTouchIndex = 0;
    /**
     * Choice to replay after an unlock or download. Each pending path sets both, giving the other
     * one its current selection so that replaying that listener returns at once.
     */
    private int overlayRetryIndex = 0;
    private int touchRetryIndex = 0;
    /**
     * Set by the reward observer and consumed on the next onResume to apply the unlocked effect.
     */
    private boolean pendingRefresh = false;
    /**
     * A null config hides the whole bottom sheet. Otherwise both lists get a "none" entry at the
     * front unless they already start with one, so index 0 always means "no effect".
     */
    private Observer<VfxServerConfig> configObserver = vfxServerConfig -> {
        if (vfxServerConfig == null) {
            this.bottomSheetView.setVisibility(View.GONE);
            return;
        }
        this.bottomSheetView.setVisibility(View.VISIBLE);
        this.overlayEffects = vfxServerConfig.getOverlayVfxEffects();
        if (!this.overlayEffects.get(0).isNone()) {
            this.overlayEffects.add(0, VfxServerEffect.NONE());
        }
        this.touchEffects = vfxServerConfig.getTouchVfxEffects();
        if (!this.touchEffects.get(0).isNone()) {
            this.touchEffects.add(0, VfxServerEffect.NONE());
        }
        // Indices must be restored before the items are built, because buildEffectItems sets each
        // item's selected flag from them.
        restoreSelection();
        buildEffectItems();
        this.overlayAdapter.setItems(this.overlayEffectItems);
        this.touchAdapter.setItems(this.touchEffectItems);
    };
    /**
     * Keeps the notch arrow's rotation in step with the sheet; other states and slide offsets are
     * ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View view, int newState) {
            // The arrow rotates to match the sheet.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                WallpaperPreviewFragment.this.notchArrow.startAnimation(WallpaperPreviewFragment.this.arrowCollapseAnimation);
            } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                WallpaperPreviewFragment.this.notchArrow.startAnimation(WallpaperPreviewFragment.this.arrowExpandAnimation);
            }
        }

        @Override
        public void onSlide(View view, float slideOffset) {
        }
    };
    /**
     * Handles a tap on an overlay item; tapping the already selected index does nothing.
     */
    private final Consumer<Integer> overlaySelectListener = index -> {
        if (index == this.selectedOverlayIndex) {
            return;
        }
        // Out-of-range indices fall back to the "none" entry: with 5 effects, both -1 and 7 become
        // 0.
        if (index < 0) {
            index = 0;
        }
        if (index >= this.overlayEffects.size()) {
            index = 0;
        }
        VfxServerEffect vfxServerEffect = this.overlayEffects.get(index);
        Context context = requireContext();
        // A locked effect is not applied. The choice is recorded and the unlock dialog is shown,
        // and the reward path replays it through onVideoRewarded.
        if (VfxLockManager.isLocked(context, vfxServerEffect)) {
            this.selectedVfxTitle = vfxServerEffect.getTitle();
            this.overlayRetryIndex = index;
            this.touchRetryIndex = this.selectedTouchIndex;
            requestUnlock();
            this.previewHelper.logOverlaySelected(vfxServerEffect.getTitle());
            return;
        }
        String title = vfxServerEffect.getTitle();
        String path = "vfx" + File.separator + "overlay" + File.separator + title;
        // A real effect whose folder is not downloaded starts a download and shows a spinner on
        // the item; vfxDownloadListener replays the choice when the download completes.
        if (!vfxServerEffect.isNone() && !VfxResourceLoader.isDownloaded(context, path)) {
            this.overlayRetryIndex = index;
            this.touchRetryIndex = this.selectedTouchIndex;
            downloadVfxResources(context, title, "overlay");
            if (this.overlayAdapter != null) {
                this.overlayAdapter.setItemProgress(index, true);
            }
            return;
        }
        for (int i = 0; i < this.overlayEffectItems.size(); i++) {
            EffectItem effectItem = this.overlayEffectItems.get(i);
            // This reads as (i == index) != selected, so only items whose flag is wrong are
            // written. With index 2 and item 0 selected, item 0 becomes false and item 2 becomes
            // true.
            if (i == index != effectItem.selected) {
                effectItem.selected = i == index;
            }
        }
        this.overlayAdapter.resetSelection();
        this.selectedOverlayIndex = index;
        applyOverlayEffect(vfxServerEffect);
    };
    private final Consumer<Integer> touchSelectListener = this::handleTouchSelection;
    private final Consumer<MotionEvent> touchEventListener = this::handleTouchEvent;
    private final Consumer<Throwable> errorConsumer = throwable -> Log.e(TAG, "throwableConsumer", throwable);
    /**
     * Receives download states. Updates are dropped unless the fragment is at least RESUMED, so
     * states reported while paused are never acted on.
     */
    private final Consumer<AnimationHelper> vfxDownloadListener = animationHelper -> {
        Log.d(TAG, "onReceiveVfxDownloadState - state.progress " + animationHelper.progress + " state.success " + animationHelper.success);
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        Context context = getContext();
        // On error the flag is cleared and both retry items lose their spinner; the selection
        // stays as it was.
        if (animationHelper.isError()) {
            Toast.makeText(context, "Error downloading resources. Please try again.", Toast.LENGTH_LONG).show();
            this.isDownloadingVfx = false;
            refreshSelectionState();
        }
        if (animationHelper.isComplete()) {
            this.isDownloadingVfx = false;
            refreshSelectionState();
            // Replays both pending choices, overlay first. Each one runs its lock and download
            // checks again, and the one equal to its current selection returns at once.
            this.overlaySelectListener.accept(this.overlayRetryIndex);
            this.touchSelectListener.accept(this.touchRetryIndex);
        }
        if (animationHelper.isDownloading() && animationHelper.progress > 0) {
            // The progress report is throttled to once every 2500 ms. Only the timestamp is
            // updated, and no toast is shown.
            if (System.currentTimeMillis() - this.lastProgressToastTime > 2500L) {
                this.lastProgressToastTime = System.currentTimeMillis();
            }
        }
    };
    /**
     * The reward itself is only flagged here; the effect is applied in onResume.
     */
    private Observer<RewardItem> rewardedObserver = rewardItem -> this.pendingRefresh = true;
    /**
     * READY swaps the unlock dialog for the rewarded ad, ERROR swaps it for the "video not
     * available" dialog, and other statuses are ignored.
     */
    private Observer<AdStatus> adStatusObserver = adStatus -> {
        switch (adStatus) {
            case READY:
                dismissUnlockDialog();
                this.adsController.showRewardedAd(getActivity());
                break;
            case ERROR:
                dismissUnlockDialog();
                showVideoNotAvailableDialog();
                break;
            default:
                break;
        }
    };
    /**
     * The positive button only starts loading the ad; adStatusObserver shows it once the status
     * becomes READY.
     */
    private Consumer<SimpleDialog.Result> dialogResultListener = result -> {
        if (SimpleDialog.Result.BUTTON_POSITIVE.equals(result)) {
            this.adsController.loadRewardedAd();
        }
    };

    private void applyBackgroundParticles(Effect effect) {
        // Pending child transactions are executed first, so the renderer committed in
        // onViewCreated can be found by its tag.
        getChildFragmentManager().executePendingTransactions();
        // If no renderer was attached, for example because reflective creation returned null, the
        // effect is not applied.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment");
        if (fragment instanceof PreviewRenderer) {
            PreviewRenderer previewRenderer = (PreviewRenderer) fragment;
            previewRenderer.loadBackgroundParticles(effect);
        }
    }

    /**
     * The "none" entry maps to Effect.none without reading disk; other entries are built from
     * their downloaded overlay folder.
     */
    private void applyOverlayEffect(VfxServerEffect vfxServerEffect) {
        Effect effect = Effect.none;
        if (!vfxServerEffect.isNone()) {
            effect = VfxEffectFactory.buildEffect(requireContext(), vfxServerEffect.getTitle(), "overlay");
        }
        applyBackgroundParticles(effect);
    }

    private void applyTouchEffect(VfxServerEffect vfxServerEffect) {
        Effect effect = Effect.none;
        if (!vfxServerEffect.isNone()) {
            effect = VfxEffectFactory.buildEffect(requireContext(), vfxServerEffect.getTitle(), "touch");
        }
        loadTouchParticle(effect);
    }

    /**
     * Maps saved titles back to list indices. An index stays unchanged when the file stores no
     * title for it.
     */
    private void restoreSelection() {
        VfxSelection read = VfxSelection.read(getConfigPath());
        if (read.hasOverlay()) {
            this.selectedOverlayIndex = VfxEffects.indexOfTitle(this.overlayEffects, read.overlayTitle);
        }
        if (read.hasTouch()) {
            this.selectedTouchIndex = VfxEffects.indexOfTitle(this.touchEffects, read.touchTitle);
        }
    }

    private void goBack() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public static WallpaperPreviewFragment newInstance(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_WALLPAPER_PACKAGENAME, packageName);
        WallpaperPreviewFragment wallpaperPreviewFragment = new WallpaperPreviewFragment();
        wallpaperPreviewFragment.setArguments(bundle);
        return wallpaperPreviewFragment;
    }

    /**
     * Does nothing unless a locked effect was tapped since the last reward.
     */
    private void applyUnlockedEffect() {
        if (StringUtils.isNotEmpty(this.selectedVfxTitle)) {
            onVideoRewarded(this.selectedVfxTitle);
            this.previewHelper.logOverlayUnlocked(this.selectedVfxTitle);
        }
    }

    /**
     * Builds fresh item lists, one item per effect at the same index, with selection, lock state,
     * icon URL and the "none" flag; configObserver then hands the new lists to the adapters.
     */
    private void buildEffectItems() {
        Context context = getContext();
        this.overlayEffectItems = new ArrayList<>();
        int i = -1;
        for (VfxServerEffect vfxServerEffect : this.overlayEffects) {
            i++;
            EffectItem effectItem = new EffectItem();
            effectItem.selected = this.selectedOverlayIndex == i;
            effectItem.locked = VfxLockManager.isLocked(context, vfxServerEffect);
            effectItem.iconUrl = vfxServerEffect.getVfxIconUrl();
            effectItem.none = vfxServerEffect.isNone();
            this.overlayEffectItems.add(effectItem);
        }
        this.touchEffectItems = new ArrayList<>();
        i = -1;
        for (VfxServerEffect vfxServerEffect : this.touchEffects) {
            i++;
            EffectItem effectItem = new EffectItem();
            effectItem.selected = this.selectedTouchIndex == i;
            effectItem.locked = VfxLockManager.isLocked(context, vfxServerEffect);
            effectItem.iconUrl = vfxServerEffect.getVfxIconUrl();
            effectItem.none = vfxServerEffect.isNone();
            this.touchEffectItems.add(effectItem);
        }
    }

    private String getArgWallpaperPackageName() {
        Bundle arguments = getArguments();
        // Returns "" when there are no arguments or the key is absent; newInstance stores the
        // package name under this key.
        return arguments == null ? "" : !arguments.containsKey(ARG_WALLPAPER_PACKAGENAME) ? "" : getArguments().getString(ARG_WALLPAPER_PACKAGENAME, "");
    }

    private String getConfigPath() {
        // File in the app's "downloadedThemes/" directory named after the wallpaper package;
        // saveSelection writes it and restoreSelection reads it.
        return new File(AppDiskManagerBase.getAppsDir(getContext(), "downloadedThemes/"), this.wallpaperPackageName).getAbsolutePath();
    }

    /**
     * Hides five controls of the layout when the view is created.
     */
    private void hideSwipeHintViews(View view) {
        View nextBgParticle = view.findViewById(R.id.wp_preview_next_particle_bg);
        View nextTouchParticle = view.findViewById(R.id.wp_preview_next_particle_touch);
        View loadBgParticle = view.findViewById(R.id.wp_preview_load_bg_particle);
        View loadTouchParticle = view.findViewById(R.id.wp_preview_load_touch_particle);
        View deleteVfxDir = view.findViewById(R.id.wp_preview_delete_vfx_dir);
        loadBgParticle.setVisibility(View.GONE);
        loadTouchParticle.setVisibility(View.GONE);
        nextBgParticle.setVisibility(View.GONE);
        nextTouchParticle.setVisibility(View.GONE);
        deleteVfxDir.setVisibility(View.GONE);
    }

    private void onApplyClicked() {
        saveSelection();
        // Both titles fall back to "none" when a list is null or the selected index is past its
        // end.
        String title = this.overlayEffects != null && this.selectedOverlayIndex < this.overlayEffects.size() ? this.overlayEffects.get(this.selectedOverlayIndex).getTitle() : "none";
        this.previewHelper.logVfxApplied(title, (this.touchEffects == null || this.selectedTouchIndex >= this.touchEffects.size()) ? "none" : this.touchEffects.get(this.selectedTouchIndex).getTitle());
        EventBus.getInstance().post(new OnApplyPackage(this.wallpaperPackageName));
    }

    /**
     * Unlocks the title in VfxLockManager, then clears the lock icon on each pending item and
     * replays its selection. Exceptions from the replay are only logged.
     */
    private void onVideoRewarded(String title) {
        VfxLockManager.unlock(getContext(), title);
        // A retry index of 0 is the "none" entry, so only indices above 0 point at a real pending
        // effect.
        if (this.overlayRetryIndex > 0) {
            this.overlayEffectItems.get(this.overlayRetryIndex).locked = false;
            this.overlayAdapter.refreshItem(this.overlayRetryIndex);
            try {
                this.overlaySelectListener.accept(this.overlayRetryIndex);
            } catch (Exception e) {
                Log.e(TAG, "onRewardedVideoCompleted", e);
            }
        }
        if (this.touchRetryIndex > 0) {
            this.touchEffectItems.get(this.touchRetryIndex).locked = false;
            this.touchAdapter.refreshItem(this.touchRetryIndex);
            try {
                this.touchSelectListener.accept(this.touchRetryIndex);
            } catch (Exception e) {
                Log.e(TAG, "onRewardedVideoCompleted", e);
            }
        }
    }

    /**
     * Plays the swipe hint over the preview. It returns early when the hint is already running or
     * the loaded background is not an AnimationDrawable.
     */
    private void playSwipeHintAnimation() {
        if (this.swipeHintDrawable != null && this.swipeHintDrawable.isRunning()) {
            return;
        }
        final Context context = getContext();
        ModuleUtils.loadAnimationIntoView(context, this.hintImage, "animation_swipe_hint");
        this.swipeHintDrawable = (AnimationDrawable) this.hintImage.getBackground();
        if (this.swipeHintDrawable == null) {
            return;
        }
        this.hintImage.setVisibility(View.VISIBLE);
        this.hintBackground.setVisibility(View.VISIBLE);
        // the hint plays five full loops before it is dismissed
        int duration = AnimationUtils.getDuration(this.swipeHintDrawable) * 5;
        this.swipeHintDrawable.start();
        this.swipeHintDisposable = Completable.complete().delay(duration, TimeUnit.MILLISECONDS, Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            stopSwipeHint();
            // The hint is marked complete only when it runs its full time. If a touch stops it
            // first, stopSwipeHint disposes this timer and the hint can show again later.
            ThemeSettings.setVfxTouchHintComplete(context, true);
        }, throwable -> {
            Log.e(TAG, "playSwipeHintAnimation", throwable);
            stopSwipeHint();
        });
    }

    /**
     * Clears the progress spinner on both pending items once a download ends, whether it failed or
     * completed.
     */
    private void refreshSelectionState() {
        if (this.overlayAdapter != null) {
            this.overlayAdapter.setItemProgress(this.overlayRetryIndex, false);
        }
        if (this.touchAdapter != null) {
            this.touchAdapter.setItemProgress(this.touchRetryIndex, false);
        }
    }

    private void requestUnlock() {
        showUnlockVideoDialog();
    }

    private void saveSelection() {
        // Nothing is saved until both lists are filled; indices are assumed to be within range
        // here.
        if (this.overlayEffects.isEmpty() || this.touchEffects.isEmpty()) {
            return;
        }
        VfxServerEffect overlayEffect = this.overlayEffects.get(this.selectedOverlayIndex);
        VfxServerEffect touchEffect = this.touchEffects.get(this.selectedTouchIndex);
        VfxSelection vfxSelection = new VfxSelection();
        vfxSelection.overlayTitle = overlayEffect.getTitle();
        vfxSelection.touchTitle = touchEffect.getTitle();
        vfxSelection.write(getConfigPath());
    }

    /**
     * Both adapters start with the empty item lists and are filled later by configObserver through
     * setItems.
     */
    private void setupRecyclerViews(View view) {
        this.overlayList = (RecyclerView) view.findViewById(R.id.bs_vfx_overlay_list);
        this.touchList = (RecyclerView) view.findViewById(R.id.bs_vfx_touch_list);
        Context context = getContext();
        this.overlayList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        this.touchList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        this.overlayAdapter = new VfxItemAdapter(context, this.overlayEffectItems);
        this.touchAdapter = new VfxItemAdapter(context, this.touchEffectItems);
        this.overlayList.setAdapter(this.overlayAdapter);
        this.touchList.setAdapter(this.touchAdapter);
    }

    private void showUnlockVideoDialog() {
        // The dialog is shown under UNLOCK_DIALOG_TAG so dismissUnlockDialog can find it again.
        UnlockWithVideoDialog.newInstance(R.string.vfx_watch_video_to_unlock, this.dialogResultListener).show(getChildFragmentManager(), UNLOCK_DIALOG_TAG);
    }

    /**
     * Loads the renderer class by name and passes it the package name under the same argument key.
     * Returns null if the class is missing, cannot be created, or is not both a Fragment and a
     * PreviewRenderer; failures are logged.
     */
    private static PreviewRenderer createLibgdxFragment(String packageName) {
        try {
            Object newInstance = Class.forName("com.privolor.livewallpaper.libgdx.LibgdxPreviewFragment").newInstance();
            if (newInstance instanceof Fragment) {
                Fragment fragment = (Fragment) newInstance;
                Bundle bundle = new Bundle();
                bundle.putString(ARG_WALLPAPER_PACKAGENAME, packageName);
                fragment.setArguments(bundle);
                if (fragment instanceof PreviewRenderer) {
                    return (PreviewRenderer) fragment;
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "createLibgdxPreviewFragment", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "createLibgdxPreviewFragment", e);
        } catch (InstantiationException e) {
            Log.e(TAG, "createLibgdxPreviewFragment", e);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    private void loadTouchParticle(Effect effect) {
        // Same lookup as applyBackgroundParticles: pending child transactions run first so the
        // tagged renderer can be found.
        getChildFragmentManager().executePendingTransactions();
        Fragment fragment = getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment");
        if (fragment instanceof PreviewRenderer) {
            PreviewRenderer previewRenderer = (PreviewRenderer) fragment;
            previewRenderer.loadTouchParticle(effect);
        }
    }

    /**
     * Requires swipeHintDrawable to be non-null; every caller checks this first. Disposing the
     * timer also cancels its completion step.
     */
    private void stopSwipeHint() {
        this.swipeHintDrawable.stop();
        this.hintImage.setVisibility(View.GONE);
        this.hintBackground.setVisibility(View.GONE);
        if (this.swipeHintDisposable != null && !this.swipeHintDisposable.isDisposed()) {
            this.swipeHintDisposable.dispose();
        }
    }

    /**
     * Starts a download of the effect's resources and routes its states to vfxDownloadListener. A
     * tap made while another download runs only updates the retry indices, and the completion
     * replay picks that choice up.
     */
    private void downloadVfxResources(Context context, String title, String kind) {
        if (this.isDownloadingVfx) {
            return;
        }
        this.isDownloadingVfx = true;
        VfxResourceLoader.download(context, title, kind).subscribe(this.vfxDownloadListener, throwable -> Log.e(TAG, "downloadVfxResources", throwable));
    }

    private void showVideoNotAvailableDialog() {
        SimpleDialog.newInstance(R.layout.dialog_video_not_available, null).show(getChildFragmentManager(), "SimpleDialog");
    }

    private void dismissUnlockDialog() {
        // Finds the unlock dialog by tag; nothing happens when it is not showing.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(UNLOCK_DIALOG_TAG);
        if (fragment instanceof UnlockWithVideoDialog) {
            ((UnlockWithVideoDialog) fragment).dismissDialog();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.previewHelper = new ColorThemeHelper(getContext());
        // Both view models come from the activity, so the reward state and the preview config are
        // shared with it.
        this.rewardsViewModel = ViewModelProviders.of(getActivity()).get(RewardsViewModel.class);
        this.previewViewModel = new ViewModelProvider(getActivity()).get(PreviewViewModel.class);
        this.adsController = this.rewardsViewModel.getRewardedAd();
        // Ad observers are bound to the fragment's lifecycle, not the view's, so rewards and ad
        // statuses are still received between onDestroyView and a new view.
        this.adsController.getRewardedLiveData().observe(this, this.rewardedObserver);
        this.adsController.getStatusLiveData().observe(this, this.adStatusObserver);
        // The package name must be set here, before onViewCreated passes it to the renderer and
        // logs its short key.
        this.wallpaperPackageName = getArgWallpaperPackageName();
        this.wallpaperKey = AppUtils.getShortName(this.wallpaperPackageName);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_wallpaper_preview, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        // The sheet callback holds this fragment's arrow views and is removed before the view is
        // destroyed.
        this.bottomSheetBehavior.removeBottomSheetCallback(this.sheetCallback);
        if (this.pendingDisposable != null && !this.pendingDisposable.isDisposed()) {
            this.pendingDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subscriptions are made again on every resume. AutoDispose ends subscriptions made in
        // RESUMED at the matching pause, so they do not pile up.
        this.overlayAdapter.getClicks().as(AutoDispose.autoDisposable(this.scopeProvider)).subscribe(this.overlaySelectListener, this.errorConsumer);
        this.touchAdapter.getClicks().as(AutoDispose.autoDisposable(this.scopeProvider)).subscribe(this.touchSelectListener, this.errorConsumer);
        // After recreation from saved state no renderer is created here, so this stream stays null
        // and touches do not stop the hint.
        if (this.touchEventStream != null) {
            this.touchEventStream.observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(this.scopeProvider)).subscribe(this.touchEventListener, this.errorConsumer);
        }
        // Applies a reward that arrived since the last resume, only once.
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            applyUnlockedEffect();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The renderer is created only on first creation; after a restore the child fragment
        // manager brings the tagged fragment back by itself.
        if (bundle == null) {
            PreviewRenderer renderer = createLibgdxFragment(this.wallpaperPackageName);
            if (renderer != null) {
                Log.d(TAG, "libgdxPreviewFragment created");
                this.touchEventStream = renderer.getTouchEventStream();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.wp_preview_renderer, renderer.fragment(), "LibgdxNestableFragment");
                transaction.commit();
            } else {
                Log.d(TAG, "libgdxPreviewFragment missing");
            }
        }
        this.bottomSheetView = view.findViewById(R.id.bottom_sheet_vfx_list);
        View showButton = view.findViewById(R.id.bs_vfx_btn_show);
        View applyButton = view.findViewById(R.id.wp_preview_apply);
        View backButton = view.findViewById(R.id.wp_preview_back);
        this.notchArrow = view.findViewById(R.id.bs_vfx_notch_arrow);
        this.hintImage = (ImageView) view.findViewById(R.id.wp_preview_hint);
        this.hintBackground = view.findViewById(R.id.wp_preview_hint_bg);
        this.hintBackground.setVisibility(View.GONE);
        this.bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheetView);
        // The sheet opens expanded, so the first toggle collapses it.
        this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        this.bottomSheetBehavior.addBottomSheetCallback(this.sheetCallback);
        showButton.setOnClickListener(v -> toggleBottomSheet());
        applyButton.setOnClickListener(v -> onApplyClicked());
        backButton.setOnClickListener(v -> goBack());
        // Rotations are about the view centre. The arrow flips to 180 degrees on collapse and back
        // to 359 on expand.
        this.arrowCollapseAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.arrowCollapseAnimation.setDuration(100L);
        this.arrowCollapseAnimation.setFillAfter(true);
        this.arrowExpandAnimation = new RotateAnimation(180.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.arrowExpandAnimation.setDuration(100L);
        this.arrowExpandAnimation.setFillAfter(true);
        setupRecyclerViews(view);
        hideSwipeHintViews(view);
        // Observed with the view's lifecycle and after the adapters exist, because the observer
        // calls their setItems.
        this.previewViewModel.getConfig().observe(getViewLifecycleOwner(), this.configObserver);
        this.previewHelper.logPreviewOpened(this.wallpaperKey);
    }

    private void toggleBottomSheet() {
        if (BottomSheetBehavior.STATE_EXPANDED == this.bottomSheetBehavior.getState()) {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Mirrors the overlay listener for the touch list, with the same clamping and lock and
     * download gating. In addition, selecting a real touch effect may start the swipe hint.
     */
    private void handleTouchSelection(Integer index) {
        if (index == this.selectedTouchIndex) {
            return;
        }
        if (index < 0) {
            index = 0;
        }
        if (index >= this.touchEffects.size()) {
            index = 0;
        }
        VfxServerEffect vfxServerEffect = this.touchEffects.get(index);
        Context context = requireContext();
        if (VfxLockManager.isLocked(context, vfxServerEffect)) {
            this.selectedVfxTitle = vfxServerEffect.getTitle();
            this.touchRetryIndex = index;
            this.overlayRetryIndex = this.selectedOverlayIndex;
            requestUnlock();
            this.previewHelper.logOverlaySelected(vfxServerEffect.getTitle());
            return;
        }
        String title = vfxServerEffect.getTitle();
        String path = "vfx" + File.separator + "touch" + File.separator + title;
        if (!vfxServerEffect.isNone() && !VfxResourceLoader.isDownloaded(context, path)) {
            this.touchRetryIndex = index;
            this.overlayRetryIndex = this.selectedOverlayIndex;
            downloadVfxResources(context, title, "touch");
            if (this.touchAdapter != null) {
                this.touchAdapter.setItemProgress(index, true);
            }
            return;
        }
        for (int i = 0; i < this.touchEffectItems.size(); i++) {
            EffectItem effectItem = this.touchEffectItems.get(i);
            // Same comparison as in the overlay listener: only items whose selected flag disagrees
            // with i == index are rewritten.
            if (i == index != effectItem.selected) {
                effectItem.selected = i == index;
            }
        }
        this.touchAdapter.resetSelection();
        this.selectedTouchIndex = index;
        applyTouchEffect(vfxServerEffect);
        // Index 0 is the "none" entry, so the hint is offered only for a real touch effect.
        if (index > 0) {
            maybeShowSwipeHint();
        }
    }

    /**
     * Any touch on the renderer stops a running swipe hint; events before the first hint ever
     * loaded are ignored.
     */
    private void handleTouchEvent(MotionEvent motionEvent) {
        if (this.swipeHintDrawable == null) {
            return;
        }
        if (this.swipeHintDrawable.isRunning()) {
            stopSwipeHint();
        }
    }

    /**
     * The hint shows until one full play has been recorded in ThemeSettings by
     * playSwipeHintAnimation.
     */
    private void maybeShowSwipeHint() {
        if (!ThemeSettings.isVfxTouchHintComplete(getContext())) {
            playSwipeHintAnimation();
        }
    }
}
