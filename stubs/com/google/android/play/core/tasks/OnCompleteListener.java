/*
 * Stand-in for Play Core (see SplitInstallManager).
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
