/*
 * Stand-in for Play Core (see SplitInstallManager).
 */
package com.google.android.play.core.splitinstall;

public interface SplitInstallStateUpdatedListener {
    void onStateUpdate(SplitInstallSessionState state);
}
