/*
 * Stand-in for Play Core (see SplitInstallManager).
 */
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
