/*
 * Shows an alert that asks the user to grant permissions and offers two buttons: one postpones by
 * dismissing the dialog, the other opens this app's page in the system settings. The generic alert
 * layout is filled with fixed strings in onCreateView. When shown as a dialog, the window's title
 * bar and background are removed so that only the layout's own content is visible.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

public class GuideUserToPermissionsDialog extends DialogFragment {
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package-scheme URI naming this app makes the settings screen open on its own details
        // page.
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        // Starts the settings screen with request code 1343.
        startActivityForResult(intent, 1343);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.material_alert_generic, container, false);

        // getDialog has a window only when the fragment is shown as a dialog, so the window tweaks
        // are skipped when it is embedded.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ((TextView) root.findViewById(R.id.txtTitle)).setText(R.string.caller_stats_unlock_text);
        ((TextView) root.findViewById(R.id.txtMessage)).setText(R.string.caller_stats_guide_user_to_activate_permissions);
        TextView txtBtnNegative = root.findViewById(R.id.btnNegative);
        txtBtnNegative.setText(R.string.caller_stats_unlock_later);
        txtBtnNegative.setOnClickListener(v -> {
            // When the fragment is embedded rather than shown as a dialog, the negative button
            // does nothing.
            if (getShowsDialog()) {
                getDialog().dismiss();
            }
        });

        TextView txtBtnPositive = root.findViewById(R.id.btnPositive);
        txtBtnPositive.setText(R.string.caller_stats_unlock_permissions);
        txtBtnPositive.setOnClickListener(v -> openAppSettings());

        return root;
    }
}
