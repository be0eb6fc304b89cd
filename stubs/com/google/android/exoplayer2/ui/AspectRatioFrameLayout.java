/*
 * Stand-in for ExoPlayer 2 (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {

    public static final int RESIZE_MODE_FIXED_WIDTH = 1;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub ignores the mode, unlike ExoPlayer, which resizes the view.
     */
    public void setResizeMode(int resizeMode) {
    }
}
