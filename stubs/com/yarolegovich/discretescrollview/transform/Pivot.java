/*
 * Replacement for DiscreteScrollView (see com.yarolegovich.discretescrollview.DiscreteScrollView).
 */
package com.yarolegovich.discretescrollview.transform;

/**
 * Only CENTER here; the library also has LEFT, RIGHT, TOP and BOTTOM.
 */
public class Pivot {

    public enum X {
        CENTER
    }

    public enum Y {
        CENTER
    }
}
