/*
 * Replacement for DiscreteScrollView (see com.yarolegovich.discretescrollview.DiscreteScrollView).
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /**
     * @param position the item's distance to the centre, -1 to 1
     */
    void transformItem(View item, float position);
}
