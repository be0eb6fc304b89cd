/*
 * Shows the ad held in NativeFullscreenAd.current over the whole screen with a close button, and
 * reports to that ad when the screen ends.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

/**
 * Shows NativeFullscreenAd.current over the whole screen until the user closes it.
 */
public class NativeFullscreenAdActivity extends AppCompatActivity {

    private NativeFullscreenAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = NativeFullscreenAd.current;
        // An ad without content, such as EMPTY, ends the screen at once; ad is already set, so
        // onDestroy still reports the close.
        if (!ad.isLoaded()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_native_fullscreen_ad);
        ViewGroup container = findViewById(R.id.native_fullscreen_ad_container);
        container.addView(new NativeAdPresenter(this)
                .createAdView(ad.getResult(), R.layout.admob_native_big_premiumapp));
        findViewById(R.id.native_fullscreen_ad_close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // False on a configuration change, so the listener hears only of the screen's real end.
        if (isFinishing()) {
            ad.onClosed();
        }
    }
}
