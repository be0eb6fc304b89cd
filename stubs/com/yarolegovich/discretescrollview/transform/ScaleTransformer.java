/*
 * Replacement for DiscreteScrollView (see com.yarolegovich.discretescrollview.DiscreteScrollView).
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Scales an item from the largest size, centred, down to the smallest size, one item away, about
 * the item's centre.
 */
public class ScaleTransformer implements DiscreteScrollItemTransformer {

    private float maxScale = 1f;
    private float minScale = 0.8f;

    @Override
    public void transformItem(View item, float position) {
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        float scale = maxScale - (maxScale - minScale) * Math.abs(position);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMaxScale(float scale) {
            transformer.maxScale = scale;
            return this;
        }

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        /**
         * Both pivot setters ignore their argument, unlike the library, which sets the pivot;
         * transformItem always scales about the item's centre.
         */
        public Builder setPivotX(Pivot.X pivot) {
            return this;
        }

        public Builder setPivotY(Pivot.Y pivot) {
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
