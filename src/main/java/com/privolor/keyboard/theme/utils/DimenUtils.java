package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimenUtils {

    public static float dpToPx(float dp, Context context) {
        // The value scales by the display density: 8 dp at density 2.0 gives 16 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
