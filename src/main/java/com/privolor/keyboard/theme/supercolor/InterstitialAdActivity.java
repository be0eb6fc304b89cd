/*
 * A screen with no content of its own that shows the start-up interstitial and reports through its
 * result. It returns RESULT_CANCELED at once when the ad has not loaded, and RESULT_OK only after
 * the ad reports CLOSED.
 */
package com.privolor.keyboard.theme.supercolor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAd;

/**
 * Shows the start-up interstitial and returns RESULT_OK once it has closed; with no ad to show it
 * returns at once.
 */
public class InterstitialAdActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, InterstitialAdActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialAd ad = AdsLoader.getInstance(this).getStartupAd();
        if (!ad.isLoaded()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The observer is in place before the ad is shown and is tied to this activity's
        // lifecycle; statuses other than CLOSED, such as OPENED, keep the activity open.
        ad.getStatus().observe(this, status -> {
            if (AdStatus.CLOSED.equals(status)) {
                setResult(RESULT_OK);
                finish();
            }
        });
        AdsLoader.getInstance(this).showStartupAd();
    }
}
