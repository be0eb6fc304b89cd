/*
 * Asks the user to rate the app in a DialogFragment. The rate button opens the store page for
 * getKeyboardPackageName(). The close button dismisses the dialog, and the stars image is loaded
 * by drawable name through ModuleUtils. Each time the fragment resumes, ThemeSettings records that
 * the rate-us dialog has been seen, so the flag is set only once the dialog is actually on screen.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.ModuleUtils;

public class RateUsDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only in dialog mode is there a window to change. The title is removed and the background
        // made transparent, so the layout's own background gives the dialog its shape.
        // requestFeature has to run before content is added, which is why it comes before
        // inflating.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View v = inflater.inflate(R.layout.dialog_rate_us, container, false);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ThemeSettings.setRateUsDialogSeen(getContext(), true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        final String packagename = ThemeUtils.getKeyboardPackageName();
        // The package name is read once when the view is created and captured by the click
        // listener. The empty third argument is passed through to AppUtils.openUrl.
        view.findViewById(R.id.dialog_rate_us_button).setOnClickListener(v -> AppUtils.openUrl(getContext(), AppUtils.getStoreUrl(packagename, null), ""));

        view.findViewById(R.id.dialog_rate_us_close).setOnClickListener(v -> {
            // Dismissal is limited to dialog mode. When the fragment is embedded as a plain
            // fragment, the close button does nothing.
            if (getShowsDialog()) {
                dismiss();
            }
        });

        ImageView starsImage = view.findViewById(R.id.dialog_rate_us_image);
        ModuleUtils.loadDrawableIntoView(getContext(), starsImage, "olw_stars_image");
    }
}
