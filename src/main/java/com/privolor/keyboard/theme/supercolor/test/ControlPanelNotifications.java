/*
 * Control panel that fires local notifications by hand. One button opens the daily wave
 * notification panel, and each of the others calls a single LocalNotifier method at once, with no
 * scheduling in between.
 */
package com.privolor.keyboard.theme.supercolor.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import androidx.multidex.MultiDex;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.wavenotifications.local.LocalNotifier;

public class ControlPanelNotifications extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs after super.attachBaseContext because it needs the base context
        // that call attaches.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cp_notifications);
        findViewById(R.id.cp_notifications_daily)
                .setOnClickListener(view -> startActivity(new Intent(this, ControlPanelNotificationsDaily.class)));
        // These buttons act only on click, so nothing is posted when the screen opens. Tapping one
        // again posts the notification again.
        findViewById(R.id.cp_notifications_update_keyboard).setOnClickListener(view -> LocalNotifier.showUpdateKeyboardNotification(this, ""));
        findViewById(R.id.cp_notifications_reward).setOnClickListener(view -> LocalNotifier.showRewardNotification(this));
        // The keyboard and wallpaper reminders each pass their own action string, which
        // LocalNotifier receives as given.
        findViewById(R.id.cp_notifications_forgot_apply_kb).setOnClickListener(view -> LocalNotifier.showForgotApplyKeyboardNotification(this, "action_open_set_keyboard_screen"));
        findViewById(R.id.cp_notifications_forgot_apply_lw).setOnClickListener(view -> LocalNotifier.showForgotApplyWallpaperNotification(this, "action_open_set_wallpaper_screen"));
    }

}
