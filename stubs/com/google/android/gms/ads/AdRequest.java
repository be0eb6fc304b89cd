/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here (see MobileAds).
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
