/*
 * Lets the user opt out of tracking and personalised ads and ask for their data to be deleted.
 * Each switch starts in the inverse of the stored enabled state. Turning a switch on opens a
 * confirmation dialog: Yes applies the opt-out through ConnectionUtils and logs an analytics
 * event, while No or cancelling unchecks the switch again. Turning a switch off re-enables the
 * setting straight away without a dialog. The delete button also confirms through a dialog first.
 * The dialogs write to the switch fields, so they rely on onViewCreated having assigned them.
 */
package com.privolor.keyboard.theme.supercolor.my_data;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.ConnectionUtils;
import com.privolor.keyboard.theme.utils.ErrorLogger;

public class MyDataFragment extends Fragment {

    /**
     * Checked means tracking is turned off, and the dialogs reset this switch when the user
     * declines.
     */
    private Switch stopTrackingSwitch;
    private Switch disableAdsSwitch;

    /**
     * Sends one analytics event with a single "action" parameter. Any Exception is caught, logged
     * and reported, so a failing analytics call does not break the click or dialog action that
     * triggered it.
     */
    private void sendFbEvent(String eventName, String actionStr) {
        try {
            Bundle params = new Bundle();
            params.putString("action", actionStr);
            AppEventsLogger.newLogger(getContext()).logEvent(eventName, params);
        } catch (Exception e) {
            Log.e("MyDataFragment", "sendFbEvent", e);
            ErrorLogger.logException(e);
        }
    }

    private void showDeleteDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.delete_data_dialog_title));
        builder.setMessage(getString(R.string.delete_data_dialog_content));
        builder.setCancelable(true);

        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            // The deletion runs before the event and the toast, using the application context
            // rather than the fragment's own context.
            ConnectionUtils.deleteUserData(requireContext().getApplicationContext());
            sendFbEvent("delete_data", "true");
            dialog.dismiss();
            Toast.makeText(getContext(), getString(R.string.delete_data_completed), Toast.LENGTH_LONG).show();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog creates its buttons only once shown, so the negative button can be
        // recoloured only after show().
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.negativeButtonGray));
    }

    private void showDisableAdsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setTitle(getString(R.string.disable_personalised_ads_dialog_title));
        builder.setMessage(getString(R.string.disable_personalised_ads_dialog_content));
        builder.setCancelable(true);
        // Cancelling, by Back or a tap outside, declines like the negative button.
        builder.setOnCancelListener(dialog -> disableAdsSwitch.setChecked(false));

        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            // setChecked(false) fires the switch listener with isChecked false, which also calls
            // enablePersonalisedAds.
            disableAdsSwitch.setChecked(false);
            dialog.dismiss();
        });

        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            // Yes leaves the switch checked, so it keeps matching the opted-out state just stored.
            ConnectionUtils.disablePersonalisedAds(requireContext().getApplicationContext());
            sendFbEvent("disable_personalised_ads", "true");
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.negativeButtonGray));
    }

    private void showDisableTrackingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setTitle(getString(R.string.disable_tracking_dialog_title));
        builder.setMessage(getString(R.string.disable_tracking_dialog_content));

        builder.setCancelable(true);
        // Cancel and No both uncheck the switch, and that unchecking runs the listener's
        // enableTracking branch.
        builder.setOnCancelListener(dialog -> stopTrackingSwitch.setChecked(false));
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            stopTrackingSwitch.setChecked(false);
            dialog.dismiss();
        });

        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            ConnectionUtils.disableTracking(requireContext().getApplicationContext());
            sendFbEvent("stop_tracking", "true");
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        negativeButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.negativeButtonGray));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        stopTrackingSwitch = view.findViewById(R.id.stop_tracking_switch);
        disableAdsSwitch = view.findViewById(R.id.disable_personalized_ads_switch);
        View deleteDataButton = view.findViewById(R.id.delete_data);

        // The initial state is set before the listener is attached, so restoring a checked switch
        // does not open the confirmation dialog.
        stopTrackingSwitch.setChecked(!ConnectionUtils.isTrackingEnabled(getContext()));
        stopTrackingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                showDisableTrackingDialog();
            } else {
                ConnectionUtils.enableTracking(requireContext().getApplicationContext());
            }
        });

        disableAdsSwitch.setChecked(!ConnectionUtils.isPersonalisedAdsEnabled(getContext()));
        disableAdsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                showDisableAdsDialog();
            } else {
                ConnectionUtils.enablePersonalisedAds(requireContext().getApplicationContext());
            }
        });

        deleteDataButton.setOnClickListener(v -> {
            showDeleteDataDialog();
        });
        // Logged each time the view is created, including after recreation.
        sendFbEvent("screen_my_data", "show");
    }
}
