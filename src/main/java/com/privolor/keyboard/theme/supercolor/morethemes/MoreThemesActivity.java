/*
 * Hosts FragmentMoreThemes and routes back presses through AdsViewModel. Pressing back only calls
 * sendMainAction. The real back navigation runs when the view model's user-action LiveData emits.
 * On a fresh start the activity adds the fragment. When launched with extra_show_interstitial set
 * to true, it shows the more-themes interstitial, or the fill ad when that interstitial is not
 * loaded.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.ads.AdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.AdsViewModel;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAd;

public class MoreThemesActivity extends AppCompatActivity {

    private AdsViewModel adViewModel;

    /**
     * A missing intent, or a missing extra, both mean no interstitial.
     */
    private boolean shouldShowInterstitial() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("extra_show_interstitial", false);
    }

    @Override
    public void onBackPressed() {
        //send event with action
        adViewModel.sendMainAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);

        // Runs only on first creation. After re-creation the fragment manager restores the
        // existing fragment, and replacing it again would build a second instance.
        if (savedInstanceState == null) {
            FragmentMoreThemes moreThemes = new FragmentMoreThemes();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.activity_simple_content, moreThemes);
            transaction.commit();
        }

        //adView model
        adViewModel = ViewModelProviders.of(this).get(AdsViewModel.class);
        //listen to back pressing
        adViewModel.getUserAction().observe(this, new Observer<MainViewModel.UserAction>() {
            @Override
            public void onChanged(@Nullable MainViewModel.UserAction userAction) {
                //complete back pressing
                MoreThemesActivity.super.onBackPressed();
            }
        });

        //show an interstitial when the intent asks for it
        if (shouldShowInterstitial()) {
            InterstitialAd ad = AdsLoader.getInstance(getApplicationContext())
                    .getMoreThemesAd();
            if (ad.isLoaded()) {
                ad.show();
            } else {
                //if this interstitial ad is not loaded then fall back to the fill ad
                AdsLoader.getInstance(getApplicationContext())
                        .getFillAd()
                        .show();
            }
        }
    }
}
