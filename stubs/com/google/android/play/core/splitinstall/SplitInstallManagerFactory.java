/*
 * Stand-in for Play Core (see SplitInstallManager).
 */
package com.google.android.play.core.splitinstall;

import android.content.Context;

public class SplitInstallManagerFactory {

    private static final SplitInstallManager INSTANCE = new SplitInstallManager();

    public static SplitInstallManager create(Context context) {
        return INSTANCE;
    }
}
