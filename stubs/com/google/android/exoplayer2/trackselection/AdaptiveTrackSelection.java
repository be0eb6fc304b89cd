/*
 * Stand-in for ExoPlayer 2 (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection {

    public static class Factory {
        /**
         * The bandwidth meter is ignored here.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
