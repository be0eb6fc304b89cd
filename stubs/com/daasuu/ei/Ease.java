/*
 * Replacement for EasingInterpolator (com.daasuu.ei), which is not served: the easing curves the
 * app uses.
 */
package com.daasuu.ei;

/**
 * Only QUAD_IN_OUT; the library's Ease has many more curves.
 */
public enum Ease {
    QUAD_IN_OUT
}
