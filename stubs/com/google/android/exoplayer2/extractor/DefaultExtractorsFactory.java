/*
 * Stand-in for ExoPlayer 2 (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
