/*
 * Keeps the reward list and the screen state for the rewards screen. The constructor stores a
 * first launch time if none is stored, chooses the paired-wallpaper or rewards screen, and loads
 * the stored rewards with a promo item put first. Screen state is an immutable UiState sent
 * through a BehaviorSubject; each show method builds the next state from the current one. Claiming
 * runs markWatched or claimAt, then markClaimed, which swaps the item into the list by shortname,
 * saves the list without the promo, checks whether every reward is done and reloads. claimSelected
 * claims the index set earlier through setSelectedIndex and sends the item to getClaimedRewards
 * subscribers.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AdsController;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.ConnectionUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.reward.RewardManager;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RewardsViewModel extends AndroidViewModel {

    /**
     * A PublishSubject, so subscribers get only the rewards sent after they subscribe.
     */
    private PublishSubject<RewardItem> clickSubject;
    /**
     * -1 means nothing is selected; claimSelected then returns at once, and it sets the value back
     * to -1 after a claim.
     */
    private int selectedIndex = -1;//promo idx: 0
    private AdsController rewardedAd;
    /**
     * Created with a default state, so it always has a current value, and new subscribers get the
     * latest state first.
     */
    private BehaviorSubject<UiState> stateSubject;

    private NativeAd nativeClaimAd;

    /**
     * Filled with postValue, which delivers the value later on the main thread, so getValue can
     * still return null just after construction.
     */
    private MutableLiveData<List<RewardItem>> rewardsLiveData;
    private MutableLiveData<Boolean> unlockedLiveData;

    public RewardsViewModel(Application application) {
        super(application);
        initFirstLaunch();
        rewardsLiveData = new MutableLiveData<>();
        unlockedLiveData = new MutableLiveData<>();
        UiState state = canShowRewards() ? UiState.rewardsState() : UiState.pairedState();
        // builderFrom copies initialized into the builder, so every state built from this one
        // also starts initialized unless a setter clears it.
        state.markInitialized();
        stateSubject = BehaviorSubject.createDefault(state);
        clickSubject = PublishSubject.create();
        loadRewards();
    }

    /**
     * Returns without change when the item's attrib is empty or no list has been posted. Otherwise
     * it replaces the first list entry with the same shortname, skipping entries with an empty
     * attrib, and posts the list again. For example, a match at index 2 becomes set(2, item); with
     * no match, idx stays -1 and nothing changes.
     */
    private void replaceReward(RewardItem item) {
        if (item.attrib.isEmpty()) {
            return;
        }
        List<RewardItem> currentList = rewardsLiveData.getValue();
        if (currentList == null) {
            return;
        }

        int idx = -1;
        for (RewardItem rewardItem : currentList) {
            if (rewardItem.attrib.isEmpty()) {
                continue;
            }
            if (rewardItem.attrib.shortname.equals(item.attrib.shortname)) {
                idx = currentList.indexOf(rewardItem);
                break;
            }
        }
        if ((idx < 0) || (idx >= currentList.size())) {
            return;
        }
        currentList.set(idx, item);
        rewardsLiveData.postValue(currentList);
    }

    private void updateRewardsList() {
        List<RewardItem> list = rewardsLiveData.getValue();
        if (list == null || list.size() <= 0) return;
        // Drops index 0, the promo item that loadRewards puts first, so only the stored rewards
        // are saved. The sublist is a view backed by the same list.
        list = list.subList(1, list.size());
        ThemeSettings.saveRewardItems(getApplication(), list);
        checkAllRewardsDone(list);
    }

    /**
     * A reward counts as done when it is watched or claimed; RewardManager is told only when every
     * item is done. An empty list counts as all done, because allWatched starts true and the loop
     * never runs.
     */
    private void checkAllRewardsDone(List<RewardItem> list) {
        boolean allWatched = true;
        for (RewardItem rewardItem : list) {
            if (!rewardItem.watched && !rewardItem.claimed) {
                allWatched = false;
                break;
            }
        }
        if (allWatched) {
            RewardManager.setAllRewardsClaimed(getApplication());
        }
    }

    /**
     * Built on first use and reused until resetNativeAd clears it; the connection flags are read
     * only when it is built.
     */
    private NativeAd getNativeClaimAd() {
        if (nativeClaimAd == null) {
            nativeClaimAd = new NativeAd(getApplication(), getStringRes(R.string.admob_native_claim_reward), "admob_native_claim_reward", 1, ConnectionUtils.isConnected(getApplication()), ConnectionUtils.isWifiConnected(getApplication()), null);
        }
        return nativeClaimAd;
    }

    private String getStringRes(int stringResId) {
        return getApplication().getString(stringResId);
    }

    private void initFirstLaunch() {
        //set first launch time if is not set
        long launchTime = RewardManager.getFirstLaunchTime(getApplication());
        // A stored value of -1 means no time is set yet. Only the first launch stores the time,
        // and loadRewards uses it for the promo's wait time.
        if (-1L == launchTime) {
            RewardManager.setFirstLaunchTime(getApplication(), System.currentTimeMillis());
        }
    }

    // updates each item's selected flag from the stored wallpaper selection
    private List<RewardItem> refreshSelection(List<RewardItem> rewards) {
        Application app = getApplication();
        for (RewardItem rewardItem : rewards) {
            // A temporary LiveWallpaper that holds only the shortname, used to ask whether that
            // wallpaper is the selected one.
            LiveWallpaper lw = new LiveWallpaper();
            lw.shortName = rewardItem.attrib.shortname;
            rewardItem.selected = lw.isSelected(app);
        }
        return rewards;
    }

    public void resetNativeAd() {
        nativeClaimAd = null;
    }

    public void claimSelected() {
        if (selectedIndex < 0) {
            return;
        }
        // The item is read before claimAt because claimAt ends by reloading the list. markClaimed
        // changes this same object, so the item sent below is already marked claimed.
        RewardItem item = getRewardItems().get(selectedIndex);
        claimAt(selectedIndex);
        emitReward(item);
        selectedIndex = -1;
    }

    void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    void emitReward(RewardItem rewardItem) {
        clickSubject.onNext(rewardItem);
    }

    // the rewards that claimSelected claims, for the screen to get the user their wallpaper
    public Observable<RewardItem> getClaimedRewards() {
        return clickSubject;
    }

    void setUnlocked(boolean unlocked) {
        unlockedLiveData.setValue(unlocked);
    }

    /**
     * Built on first use and then reused; the connection flags are read only when it is built.
     */
    public AdsController getRewardedAd() {
        if (rewardedAd == null) {
            rewardedAd = new AdsController(getApplication(),
                    getStringRes(R.string.ads_rewarded_admob_unlock_vfx),
                    ConnectionUtils.isConnected(getApplication()),
                    ConnectionUtils.isWifiConnected(getApplication()),
                    true);
        }
        return rewardedAd;
    }

    void claimAt(final int index) {
        RewardItem item = getRewardItems().get(index);
        markClaimed(item);
    }

    /**
     * The order matters: the item is changed and its claim time recorded, then it is swapped into
     * the current list, then the list is saved, and only after that is it reloaded from storage.
     * Reloading first would lose the change. The reload also rebuilds the promo item and refreshes
     * the selection flags.
     */
    void markClaimed(final RewardItem rewardItem) {
        rewardItem.claimed = true;
        rewardItem.claimedTimeMillis = System.currentTimeMillis();
        RewardManager.setLastClaimTime(getApplication(), rewardItem.claimedTimeMillis);
        replaceReward(rewardItem);
        updateRewardsList();

        //reload rewards so all modifications are applied
        loadRewards();
    }

    /**
     * Sets watched and unlocked and then claims as well, so one call leaves the item watched,
     * unlocked and claimed.
     */
    public void markWatched(RewardItem rewardItem) {
        rewardItem.watched = true;
        rewardItem.unlocked = true;
        rewardItem.watchedTime = System.currentTimeMillis();
        markClaimed(rewardItem);
    }

    /**
     * Keeps the current screen, turns vfx on and lock, error, prompt and initialized off.
     */
    public void showVfxState() {
        UiState current = stateSubject.getValue();
        UiState.Builder builder = UiState.builderFrom(current);
        builder.setInitialized(false);
        builder.setError(false);
        builder.setVfx(true);
        builder.setHasPrompt(false);
        builder.setLocked(false);
        UiState vfxState = builder.build();
        stateSubject.onNext(vfxState);
    }

    /**
     * Keeps the current screen, sets locked and turns vfx, error, prompt and initialized off.
     */
    public void showRewardsState() {
        UiState current = stateSubject.getValue();
        UiState.Builder builder = UiState.builderFrom(current);
        builder.setInitialized(false);
        builder.setError(false);
        builder.setVfx(false);
        builder.setHasPrompt(false);
        builder.setLocked(true);
        UiState rewardsState = builder.build();
        stateSubject.onNext(rewardsState);
    }

    public Observable<AdResult> getNativeAdObservable() {
        return getNativeClaimAd().asObservable();
    }

    void showUnlockedState() {
        UiState current = stateSubject.getValue();
        // Starts from a fresh builder, so error, vfx, locked and initialized all go back to false.
        // Only the screen is kept and the prompt is turned on.
        UiState.Builder builder = UiState.builder();
        builder.setScreen(current.screen);
        builder.setHasPrompt(true);
        UiState unlockedState = builder.build();
        stateSubject.onNext(unlockedState);
    }

    public void openRewardsPage() {
        ThemeSettings.setRewardsScreenEnabled(getApplication());
    }

    /**
     * Returns the live list, not a copy, after refreshing each item's selected flag. It is null
     * until loadRewards has delivered its posted value.
     */
    public List<RewardItem> getRewardItems() {
        List<RewardItem> currentList = rewardsLiveData.getValue();
        if (currentList != null) {
            refreshSelection(currentList);
        }
        return currentList;
    }

    public Observable<UiState> getUiState() {
        return stateSubject;
    }

    /**
     * A missing value counts as locked.
     */
    boolean isUnlocked() {
        if (unlockedLiveData == null) return false;
        Boolean unlocked = unlockedLiveData.getValue();
        return (unlocked == null) ? false : unlocked;
    }

    /**
     * True when the apply-wallpaper flag is set and the paired wallpaper's resources exist, or
     * when openRewardsPage has turned the rewards screen on.
     */
    public boolean canShowRewards() {
        Application app = getApplication();
        return ((ThemeSettings.isApplyWallpaperClicked(app) && ThemeSettings.isPairedLwResourcesExist(app)) ||
                ThemeSettings.isRewardsScreenEnabled(app));
    }

    public void showErrorState() {
        UiState current = stateSubject.getValue();
        UiState.Builder builder = UiState.builderFrom(current);
        builder.setInitialized(false);
        builder.setError(true);
        builder.setVfx(false);
        builder.setHasPrompt(false);
        builder.setLocked(false);
        UiState error = builder.build();
        stateSubject.onNext(error);
    }

    /**
     * Only moves from the paired-wallpaper screen to the rewards screen; a state already on the
     * rewards screen is left unchanged. The new state has every flag false, including initialized.
     */
    public void showRewardsIfReady() {
        UiState current = stateSubject.getValue();
        if (current == null || current.screen.equals(UiState.Screen.PAIRED_WALLPAPER)) {
            if (canShowRewards()) {
                stateSubject.onNext(UiState.rewardsState());
            }
        }
    }

    /**
     * Reads the stored rewards, updates their times and puts a promo item first, built from the
     * paired wallpaper and marked unlocked and watched. Its unlock and watched times are the first
     * launch time plus 20 minutes: a launch at time T gives T + 1,200,000 ms. The list that is
     * posted is also returned.
     */
    public List<RewardItem> loadRewards() {
        Application app = getApplication();
        AppAttrib promo = ThemeSettings.getPairedLw(app);
        List<RewardItem> rewards = ThemeSettings.readRewardItems(app);
        ThemeSettings.updateRewardTimes(app, rewards);
        //generate promo and add first
        long launchTime = RewardManager.getFirstLaunchTime(app);
        long waitOffset = TimeUnit.MINUTES.toMillis(20);
        final long waitUntil = launchTime + waitOffset;
        RewardItem item = RewardItem.builder()
                .setAttrib(promo)
                .setUnlocked(true)
                .setWatched(true)
                .setUnlockTime(waitUntil)
                .setWatchedTime(waitUntil)
                .build();
        rewards.add(0, item);
        refreshSelection(rewards);
        rewardsLiveData.postValue(rewards);
        return rewards;
    }

    /**
     * An immutable snapshot of the screen state, except for initialized. It can be built only
     * through Builder, because the constructor is private.
     */
    public static class UiState {
        public final Screen screen;
        public final boolean hasPrompt;
        public final boolean error;
        public final boolean vfx;
        public final boolean locked;
        /**
         * Not final, unlike the other fields, because markInitialized sets it after construction.
         */
        public boolean initialized;

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Copies all six fields, so a state built from it changes only the fields its setters
         * change.
         */
        public static Builder builderFrom(UiState state) {
            Builder builder = new Builder();
            builder.setInitialized(state.initialized);
            builder.setScreen(state.screen);
            builder.setHasPrompt(state.hasPrompt);
            builder.setError(state.error);
            builder.setVfx(state.vfx);
            builder.setLocked(state.locked);
            return builder;
        }

        /**
         * Sets only the screen, so every flag is false; rewardsState below works the same way.
         */
        public static UiState pairedState() {
            Builder builder = UiState.builder();
            builder.setScreen(Screen.PAIRED_WALLPAPER);
            return builder.build();
        }

        public static UiState rewardsState() {
            Builder builder = UiState.builder();
            builder.setScreen(Screen.REWARDS);
            return builder.build();
        }

        public void markInitialized() {
            this.initialized = true;
        }

        public enum Screen {
            PAIRED_WALLPAPER,
            REWARDS,
        }

        private UiState(Builder builder) {
            this.initialized = builder.initialized;
            this.screen = builder.screen;
            this.hasPrompt = builder.hasPrompt;
            this.error = builder.error;
            this.vfx = builder.vfx;
            this.locked = builder.locked;
        }

        /**
         * Flags start false and the screen starts null until setScreen is called.
         */
        public static final class Builder {
            private boolean initialized;
            private Screen screen;
            private boolean hasPrompt;
            private boolean error;
            private boolean vfx;
            private boolean locked;

            private Builder() {
            }

            public UiState build() {
                return new UiState(this);
            }

            public Builder setError(boolean error) {
                this.error = error;
                return this;
            }

            public Builder setHasPrompt(boolean hasPrompt) {
                this.hasPrompt = hasPrompt;
                return this;
            }

            public Builder setInitialized(boolean initialized) {
                this.initialized = initialized;
                return this;
            }

            public Builder setVfx(boolean vfx) {
                this.vfx = vfx;
                return this;
            }

            public Builder setScreen(Screen screen) {
                this.screen = screen;
                return this;
            }

            public Builder setLocked(boolean locked) {
                this.locked = locked;
                return this;
            }
        }
    }
}
