/*
 * Wraps one AdMob rewarded-video unit. A caller observes the status and reward LiveData, calls
 * loadRewardedAd, and on READY calls showRewardedAd with an activity. Load outcomes are posted
 * only while a request is pending, so a preload that finishes before anyone asks stays silent
 * until asked. Showing takes the loaded ad out of the field, so the next request starts a fresh
 * load.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * One AdMob rewarded-video unit. The status answers each loadRewardedAd request (READY or
 * ERROR), then follows the shown video (OPENED, CLOSED); the reward of a watched video is posted
 * on its own LiveData.
 */
public class AdsController {

    private final Application application;
    private final String adUnitId;
    private final boolean online;
    private final MutableLiveData<AdStatus> status = new MutableLiveData<>();
    private final MutableLiveData<RewardItem> reward = new MutableLiveData<>();
    private RewardedAd rewardedAd;
    /**
     * True from loadRewardedAd until the next load outcome; answer clears it, so each request gets
     * one READY or ERROR.
     */
    private boolean requested;

    /**
     * @param preload loads a video at once, so that a request is answered without waiting
     */
    public AdsController(Application application, String adUnitId, boolean online, boolean wifi, boolean preload) {
        this.application = application;
        this.adUnitId = adUnitId;
        this.online = online;
        // Preloads only when online.
        if (preload && online) {
            load();
        }
    }

    private void load() {
        // Assigned before loading, so a loadRewardedAd arriving meanwhile sees a pending ad and
        // waits for its callback instead of starting a second load.
        rewardedAd = new RewardedAd(application, adUnitId);
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                answer(AdStatus.READY);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Cleared so the next loadRewardedAd starts a new load.
                rewardedAd = null;
                answer(AdStatus.ERROR);
            }
        });
    }

    private void answer(AdStatus result) {
        if (requested) {
            requested = false;
            // LiveData.setValue must run on the main thread, so loadRewardedAd has to be called
            // there.
            status.setValue(result);
        }
    }

    public LiveData<RewardItem> getRewardedLiveData() {
        return reward;
    }

    public LiveData<AdStatus> getStatusLiveData() {
        return status;
    }

    /**
     * Four cases: offline answers ERROR at once; a loaded ad answers READY at once; no ad posts
     * LOADING and starts a load; an ad still loading posts nothing now, and its load callback
     * answers later. For example, if a preload is in flight, onRewardedAdLoaded then answers
     * READY.
     */
    public void loadRewardedAd() {
        requested = true;
        if (!online) {
            answer(AdStatus.ERROR);
        } else if (rewardedAd != null && rewardedAd.isLoaded()) {
            answer(AdStatus.READY);
        } else if (rewardedAd == null) {
            status.setValue(AdStatus.LOADING);
            load();
        }
    }

    public void showRewardedAd(Activity activity) {
        // Without a loaded ad this does nothing and posts no status, so callers should wait for
        // READY.
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            return;
        }
        RewardedAd shown = rewardedAd;
        // Cleared before showing, so a later loadRewardedAd loads a new video instead of answering
        // READY with this used one.
        rewardedAd = null;
        shown.show(activity, new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                status.setValue(AdStatus.OPENED);
            }

            @Override
            public void onUserEarnedReward(RewardItem item) {
                // The reward is posted apart from the status; a video closed before it earns a
                // reward gives CLOSED with no reward.
                reward.setValue(item);
            }

            @Override
            public void onRewardedAdClosed() {
                status.setValue(AdStatus.CLOSED);
            }
        });
    }
}
