package com.privolor.keyboard.theme.supercolor.wavenotifications;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

/**
 * Posts the notification it is given and closes at once; it shows nothing.
 */
public class InvisibleActivity extends Activity {

    private static final String TAG = "InvisibleActivity";
    // createNotification's big-picture look: title, text, icon and cover
    private static final int STYLE_BIG_PICTURE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when started without the extra; then nothing is posted and the activity still
        // finishes.
        WaveNotification notification = (WaveNotification) getIntent().getSerializableExtra("extra_notification_data");
        Log.d(TAG, "onCreate " + (notification == null ? null : notification.id));
        if (notification != null) {
            WaveNotificationsHelper.createNotification(getApplicationContext(), notification, STYLE_BIG_PICTURE);
        }
        // Finishing in onCreate keeps this activity from ever showing a window.
        finish();
    }
}
