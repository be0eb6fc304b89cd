/*
 * Entry panel of the debug tools. Each of its five buttons starts one sub-panel activity: split
 * settings, notifications, live wallpaper, reward or call screen.
 */
package com.privolor.keyboard.theme.supercolor.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

public class MainControlPanel extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cp_main);

        // Each launch uses an explicit Intent naming the sub-panel class and adds no extras or
        // flags.
        findViewById(R.id.cp_main_split).setOnClickListener(view -> startActivity(new Intent(this, ControlPanelSplit.class)));
        findViewById(R.id.cp_main_notifications).setOnClickListener(view -> startActivity(new Intent(this, ControlPanelNotifications.class)));
        findViewById(R.id.cp_main_livewallpaper).setOnClickListener(view -> startActivity(new Intent(this, ControlPanelWallpaper.class)));
        findViewById(R.id.cp_main_reward).setOnClickListener(view -> startActivity(new Intent(this, ControlPanelReward.class)));
        findViewById(R.id.cp_main_callscreen).setOnClickListener(view -> startActivity(new Intent(this, ControlPanelCallScreen.class)));
    }

}
