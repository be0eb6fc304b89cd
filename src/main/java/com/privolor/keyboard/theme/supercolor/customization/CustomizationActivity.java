/*
 * Builds the keyboard theme screen. It places the keyboards carousel fragment, fills one option
 * container with a font group and a sound group whose views behave as single-choice radios, and
 * shows the view model's native ad when one arrives. When the launching intent asks for it, it
 * shows the keyboard interstitial or the fill ad in its place.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAd;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;

/**
 * The keyboard theme screen: the carousel of keyboards to apply, the font and sound options and
 * the screen's native ad; an interstitial (or the fill ad) first when the launching intent asks
 * for it.
 */
public class CustomizationActivity extends AppCompatActivity {

    private static final String[] FONTS = {"sans-serif", "serif", "monospace"};
    private static final String[] SOUNDS = {"noSound", "click"};

    private FontOptionView[] fontOptions;
    private FontOptionView[] soundOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customization);
        // The carousel fragment is added only on a first creation; after recreation the fragment
        // manager restores it, and replacing it again would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.customization_carousel, new KeyboardsCarouselFragment())
                    .commit();
        }

        ViewGroup options = findViewById(R.id.customization_options);
        fontOptions = new FontOptionView[FONTS.length];
        for (int i = 0; i < FONTS.length; i++) {
            // The group array is passed in before it is full. The click listener reads it only on
            // a tap, by which time every slot is set.
            fontOptions[i] = addOption(options, fontOptions).setFontName(FONTS[i]);
        }
        soundOptions = new FontOptionView[SOUNDS.length];
        for (int i = 0; i < SOUNDS.length; i++) {
            soundOptions[i] = addOption(options, soundOptions).setSoundName(SOUNDS[i]);
        }
        // Each onCreate starts with the first font and the first sound active; the choice is not
        // restored from saved state.
        select(fontOptions, fontOptions[0]);
        select(soundOptions, soundOptions[0]);

        ViewGroup adContainer = findViewById(R.id.customization_native_ad);
        CustomizationViewModel viewModel = ViewModelProviders.of(this).get(CustomizationViewModel.class);
        viewModel.getNativeAdData().observe(this, result -> {
            // An empty result leaves whatever ad view is already shown.
            if (!result.isEmpty()) {
                adContainer.removeAllViews();
                adContainer.addView(new NativeAdPresenter(this)
                        .createAdView(result, R.layout.admob_native_small));
            }
        });

        if (getIntent().getBooleanExtra("extra_show_interstitial", false)) {
            InterstitialAd ad = AdsLoader.getInstance(getApplicationContext()).getKeyboardAd();
            // Falls back to the fill ad when the keyboard interstitial hasn't loaded, rather than
            // waiting for it.
            if (ad.isLoaded()) {
                ad.show();
            } else {
                AdsLoader.getInstance(getApplicationContext()).getFillAd().show();
            }
        }
    }

    // an option of the group; tapping it makes it the group's active one
    private FontOptionView addOption(ViewGroup parent, FontOptionView[] group) {
        FontOptionView option = new FontOptionView(this);
        option.setOnClickListener(v -> select(group, option));
        parent.addView(option);
        return option;
    }

    /**
     * Compares by identity, so exactly one member of the group becomes active; a view outside the
     * group leaves them all inactive.
     */
    private static void select(FontOptionView[] group, FontOptionView selected) {
        for (FontOptionView option : group) {
            option.setActive(option == selected);
        }
    }
}
