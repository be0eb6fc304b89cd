/*
 * Stand-in for ExoPlayer 2 (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
