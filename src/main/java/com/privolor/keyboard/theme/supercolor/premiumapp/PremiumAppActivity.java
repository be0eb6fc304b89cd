/*
 * Hosts the premium-app detail screen. Back presses are routed through the ads view model instead
 * of closing the screen directly. The activity only goes back when that model's user-action
 * LiveData emits, which then runs the framework's back handling. onCreate also asks the premium
 * view model to start loading its native ad; the detail fragment obtains that view model from this
 * activity too. The activity is registered with the event bus only while it is resumed.
 */
package com.privolor.keyboard.theme.supercolor.premiumapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.ads.AdsViewModel;

public class PremiumAppActivity extends AppCompatActivity {

    private AdsViewModel adController;

    private Fragment createDetailFragment() {
        return new PremiumAppDetailFragment();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so leaving the screen depends entirely on the observer in onCreate
        // receiving a user action.
        adController.sendMainAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.best_theme_text));
        setContentView(R.layout.activity_simple);

        if (savedInstanceState == null) {
            Fragment detailFragment = createDetailFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.activity_simple_content, detailFragment);
            ft.commit();
        }

        adController = ViewModelProviders.of(this).get(AdsViewModel.class);
        adController.getUserAction().observe(this, new Observer<MainViewModel.UserAction>() {
            @Override
            public void onChanged(MainViewModel.UserAction userAction) {
                // Any emitted action, whatever its value, triggers the real back handling. Calling
                // super bypasses the override above, which would otherwise loop back into
                // sendMainAction.
                PremiumAppActivity.super.onBackPressed();
            }
        });

        PremiumAppViewModel model = ViewModelProviders.of(this).get(PremiumAppViewModel.class);
        // The view model survives configuration changes, and refreshDetailAd skips while a load is
        // in progress, so recreating the activity mid-load does not start a second request.
        model.refreshDetailAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.register(this);
    }
}
