/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here (see MobileAds).
 */
package com.google.android.gms.ads;

public class AdSize {

    // full width, height by the screen size
    public static final AdSize SMART_BANNER = new AdSize();
}
