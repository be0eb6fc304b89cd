/*
 * Debug screen with two buttons. One opens RewardPopupConfirmationDialog as an activity, and the
 * other posts the reward notification through LocalNotifier at once.
 */
package com.privolor.keyboard.theme.supercolor.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.wavenotifications.local.LocalNotifier;
import com.privolor.livewallpaper.reward.RewardPopupConfirmationDialog;

public class ControlPanelReward extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cp_reward);

        // Each button acts only on click, so nothing is shown or posted when the screen opens.
        findViewById(R.id.cp_reward_confirm)
                .setOnClickListener(view -> startActivity(new Intent(this, RewardPopupConfirmationDialog.class)));
        findViewById(R.id.cp_reward_notification).setOnClickListener(view -> LocalNotifier.showRewardNotification(this));
    }

}
