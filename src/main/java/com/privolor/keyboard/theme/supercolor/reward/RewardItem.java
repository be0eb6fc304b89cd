package com.privolor.keyboard.theme.supercolor.reward;

import com.privolor.livewallpaper.data.AppAttrib;

/**
 * One reward of the schedule: a live wallpaper that unlocks at its time, or at once after a
 * video, and that the user then claims.
 */
public class RewardItem {
    public AppAttrib attrib;
    // when the item unlocks; 0 until the previous item is claimed
    public long timeMillis;
    public boolean unlocked;
    public boolean skippedWaiting;
    public boolean claimed;
    public long claimedTimeMillis;
    public boolean watched;
    public long watchedTime;
    public boolean seen;
    public boolean applied;
    // whether its wallpaper is the one set now; worked out on each read, not stored
    public transient boolean selected;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields that aren't set keep their defaults of false, 0 or null. skippedWaiting,
     * claimedTimeMillis and selected have no setter.
     */
    public static class Builder {
        /**
         * The builder fills one instance and build() returns that instance, so setters called
         * after build() change the returned item.
         */
        private final RewardItem item = new RewardItem();

        public Builder setAttrib(AppAttrib attrib) {
            item.attrib = attrib;
            return this;
        }

        public Builder setUnlocked(boolean unlocked) {
            item.unlocked = unlocked;
            return this;
        }

        public Builder setUnlockTime(long timeMillis) {
            item.timeMillis = timeMillis;
            return this;
        }

        public Builder setClaimed(boolean claimed) {
            item.claimed = claimed;
            return this;
        }

        public Builder setWatched(boolean watched) {
            item.watched = watched;
            return this;
        }

        public Builder setWatchedTime(long watchedTime) {
            item.watchedTime = watchedTime;
            return this;
        }

        public Builder setSeen(boolean seen) {
            item.seen = seen;
            return this;
        }

        public Builder setApplied(boolean applied) {
            item.applied = applied;
            return this;
        }

        public RewardItem build() {
            return item;
        }
    }
}
