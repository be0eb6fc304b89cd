/*
 * Replacement for EasingInterpolator (see Ease): the standard easing formula of each curve.
 */
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUAD_IN_OUT:
            default:
                // accelerates through the first half, decelerates through the second
                return input < 0.5f ? 2 * input * input : 1 - 2 * (1 - input) * (1 - input);
        }
    }
}
