/*
 * Callbacks for a full-screen ad's load failing, its load succeeding, and its closing.
 */
package com.privolor.keyboard.theme.supercolor.ads;

public interface FullscreenAdListener {
    void onAdFailed();

    void onAdLoaded();

    void onAdClosed();
}
