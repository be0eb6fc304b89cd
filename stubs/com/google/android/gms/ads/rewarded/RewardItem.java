/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here (see MobileAds).
 */
package com.google.android.gms.ads.rewarded;

/**
 * The reward that a watched video earns.
 */
public interface RewardItem {
}
