package com.privolor.keyboard.theme.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that takes the height of its expected image at its own width, before the image
 * has loaded.
 */
public class ResizableImageView extends ImageView {

    private int expectedWidth;
    private int expectedHeight;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpectedSize(int width, int height) {
        expectedWidth = width;
        expectedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a positive expected size is set, the view measures like a plain ImageView.
        if (expectedWidth <= 0 || expectedHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height keeps the expected aspect ratio and ignores the height spec: 1080x1920 at
        // width 540 gives 960. Integer division rounds down.
        setMeasuredDimension(width, width * expectedHeight / expectedWidth);
    }
}
