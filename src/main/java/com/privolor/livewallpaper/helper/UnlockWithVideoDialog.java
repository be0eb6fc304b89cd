package com.privolor.livewallpaper.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

import io.reactivex.functions.Consumer;

/**
 * Asks the user to watch a video to unlock an effect; the positive button is the consent.
 */
public class UnlockWithVideoDialog extends SimpleDialog {

    private static final String ARG_MESSAGE = "arg_message";

    public static UnlockWithVideoDialog newInstance(int messageRes, Consumer<SimpleDialog.Result> listener) {
        UnlockWithVideoDialog dialog = withLayout(new UnlockWithVideoDialog(), R.layout.dialog_unlock_with_video, listener);
        // The message goes into the same bundle that withLayout created.
        dialog.getArguments().putInt(ARG_MESSAGE, messageRes);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(getArguments().getInt(ARG_MESSAGE));
        return view;
    }

    public void dismissDialog() {
        // Closes the dialog even after its state has been saved.
        dismissAllowingStateLoss();
    }
}
