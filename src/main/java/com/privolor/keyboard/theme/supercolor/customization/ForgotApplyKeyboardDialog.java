/*
 * Reminds the user to apply a keyboard. Its arguments choose whether the action button opens the
 * keyboard detail through the activity's MainViewModel or opens the keyboard download page,
 * whether the message names a theme, and whether closing posts an exit-app event. Back and the
 * close button share one close path. Each show and apply click is logged as a Popup_Exit event
 * carrying the caller's case string.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

/**
 * Reminds the user of the keyboard: to open the keyboard theme screen, or to get the keyboard that
 * applies the theme. Opened from Back, closing it exits the app.
 */
public class ForgotApplyKeyboardDialog extends DialogFragment {

    public enum NextScreen {
        KEYBOARD_DOWNLOAD,
        KEYBOARD_DETAIL
    }

    private NextScreen nextScreen;
    private boolean exitOnDismiss;

    /**
     * Every setting goes into the arguments bundle so it survives the fragment being recreated;
     * fromBack is stored as the exit-on-dismiss flag.
     */
    public static ForgotApplyKeyboardDialog newInstance(NextScreen nextScreen, String eventParamCase, boolean fromBack) {
        Bundle args = new Bundle();
        args.putSerializable("next_screen", nextScreen);
        args.putString("event_param_case", eventParamCase);
        args.putBoolean("exit_on_dismiss", fromBack);
        ForgotApplyKeyboardDialog fragment = new ForgotApplyKeyboardDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param namedTheme the message names the theme to apply
     */
    public static ForgotApplyKeyboardDialog newInstanceForTheme(NextScreen nextScreen, String eventParamCase, boolean fromBack,
                                                                boolean namedTheme, String shortName) {
        ForgotApplyKeyboardDialog fragment = newInstance(nextScreen, eventParamCase, fromBack);
        if (namedTheme) {
            // The short name is added to the bundle that newInstance made, so onCreateView sees
            // it. When namedTheme is false, no shortname key exists and the generic message shows.
            fragment.requireArguments().putString("shortname", shortName);
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is routed to close() so it behaves like the close button, including the app exit
        // when the dialog was opened from Back.
        return new Dialog(requireActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                close();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_keyboard_forgot_apply, container, false);
        Bundle args = requireArguments();
        nextScreen = (NextScreen) args.getSerializable("next_screen");
        exitOnDismiss = args.getBoolean("exit_on_dismiss");
        String shortName = args.getString("shortname");

        // Any value other than KEYBOARD_DETAIL, including a missing one, picks the download texts
        // and the download action.
        boolean detail = NextScreen.KEYBOARD_DETAIL.equals(nextScreen);
        TextView text = view.findViewById(R.id.keyboard_forgot_text);
        if (shortName != null) {
            text.setText(getString(R.string.remind_kb_message_theme, shortName));
        } else {
            text.setText(detail ? R.string.remind_kb_message_detail : R.string.remind_kb_message_download);
        }
        TextView apply = view.findViewById(R.id.keyboard_forgot_btn_apply);
        apply.setText(detail ? R.string.remind_kb_btn_detail : R.string.remind_kb_btn_download);
        apply.setOnClickListener(v -> {
            sendEvent("click_apply");
            if (detail) {
                // Dismissing directly here skips close(), so applying never posts the exit event.
                ViewModelProviders.of(requireActivity()).get(MainViewModel.class).showKeyboardDetail(false);
            } else {
                // The click is saved to settings before the download page opens.
                ThemeSettings.setGetKeyboardClicked(requireContext());
                Main.openWaveKeyboardDownloadPage(requireContext());
            }
            dismiss();
        });
        view.findViewById(R.id.keyboard_forgot_btn_close).setOnClickListener(v -> close());
        // This runs each time the view is created, so a recreated dialog logs another show.
        sendEvent("show");
        return view;
    }

    private void sendEvent(String action) {
        Bundle params = new Bundle();
        params.putString("type", "kb");
        params.putString("action", action);
        params.putString("case", requireArguments().getString("event_param_case"));
        AppEventsLogger.newLogger(getContext()).logEvent("Popup_Exit", params);
    }

    private void close() {
        // Only a dialog opened from Back exits the app; in every case the dialog is dismissed.
        if (exitOnDismiss) {
            EventBus.getInstance().post(new Main.ExitAppEvent());
        }
        dismiss();
    }
}
