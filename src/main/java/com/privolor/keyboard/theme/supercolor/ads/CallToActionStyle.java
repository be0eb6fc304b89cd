package com.privolor.keyboard.theme.supercolor.ads;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.DimenUtils;

/**
 * The look of a native ad's call-to-action button: a rounded button in the ad color.
 */
public class CallToActionStyle {

    /**
     * Replaces the button's whole background, so any background set in the layout is lost. Call
     * this after the view is inflated.
     */
    public static void apply(View button) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(button.getContext(), R.color.detail_native_cta));
        background.setCornerRadius(DimenUtils.dpToPx(30, button.getContext()));
        button.setBackground(background);
    }
}
