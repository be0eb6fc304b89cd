/*
 * Stand-in for Play Core (see SplitInstallManager).
 */
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {

    /**
     * The modules' code and resources are in the app already, so there is nothing to add.
     */
    public static boolean installActivity(Context context) {
        return true;
    }
}
