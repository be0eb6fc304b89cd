package com.privolor.livewallpaper.reward;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

/**
 * Tells that a reward is ready; claiming opens the main screen with the reward extra, which
 * starts the reward flow there.
 */
public class RewardPopupConfirmationDialog extends AppCompatActivity {

    /**
     * Main reads this extra and passes it on to WallpaperActivity, so the key must stay the same
     * there.
     */
    private static final String EXTRA_REWARD_ACTION = "extra_reward_action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward_popup);
        findViewById(R.id.reward_popup_claim).setOnClickListener(v -> {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // CLEAR_TOP brings a running Main forward and closes what lies above it, rather than
            // stacking another Main.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent.putExtra(EXTRA_REWARD_ACTION, true));
            finish();
        });
        findViewById(R.id.reward_popup_later).setOnClickListener(v -> finish());
    }
}
