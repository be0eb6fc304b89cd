package com.privolor.keyboard.theme.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;

public class AnimationUtils {

    /**
     * The intent's action and extras on one line, for logs.
     */
    public static String toDebugString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("Intent{action=").append(intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Every extra is written with its value, so the log line can grow long.
                builder.append(", ").append(key).append('=').append(extras.get(key));
            }
        }
        return builder.append('}').toString();
    }

    /**
     * The time in ms that one pass over all frames takes.
     */
    public static int getDuration(AnimationDrawable drawable) {
        int duration = 0;
        // The frame times add up: frames of 100, 100 and 200 ms give 400.
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            duration += drawable.getDuration(i);
        }
        return duration;
    }

    /**
     * Starts the app again from its launcher screen, on a fresh task.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // CLEAR_TASK only takes effect together with NEW_TASK; together they drop the
            // activities the task held before.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        // This runs even when there is no launch intent, and then the app just closes.
        activity.finishAffinity();
    }
}
