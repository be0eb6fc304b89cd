/*
 * Stand-in for ExoPlayer 2 (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static String getUserAgent(Context context, String applicationName) {
        // The app version and the ExoPlayerLib tag that ExoPlayer appends are left out.
        return applicationName + " (Linux; Android " + Build.VERSION.RELEASE + ") stand-in";
    }
}
