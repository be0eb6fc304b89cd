package com.privolor.livewallpaper.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

import io.reactivex.functions.Consumer;

/**
 * A dialog of the given layout; its buttons (dialog_button_positive, dialog_button_negative)
 * close it and tell the listener which was pressed.
 */
public class SimpleDialog extends DialogFragment {

    private static final String ARG_LAYOUT = "arg_layout";

    public enum Result {
        BUTTON_POSITIVE, BUTTON_NEGATIVE
    }

    /**
     * The listener lives only in this field and not in the arguments. A dialog that the system
     * recreates has none, so its buttons only dismiss it.
     */
    private Consumer<Result> listener;

    public static SimpleDialog newInstance(int layoutRes, Consumer<Result> listener) {
        return withLayout(new SimpleDialog(), layoutRes, listener);
    }

    /**
     * Package-private, so subclasses create their own type and share this setup.
     */
    static <T extends SimpleDialog> T withLayout(T dialog, int layoutRes, Consumer<Result> listener) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutRes);
        dialog.setArguments(args);
        ((SimpleDialog) dialog).listener = listener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments come from withLayout. A dialog created any other way has none here.
        View view = inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
        bindButton(view, R.id.dialog_button_positive, Result.BUTTON_POSITIVE);
        bindButton(view, R.id.dialog_button_negative, Result.BUTTON_NEGATIVE);
        return view;
    }

    private void bindButton(View view, int id, Result result) {
        View button = view.findViewById(id);
        // A layout without this button just never reports this result.
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> {
            // The dialog is dismissed first, and losing state is allowed, so a click after the
            // state is saved still closes it.
            dismissAllowingStateLoss();
            if (listener != null) {
                try {
                    listener.accept(result);
                } catch (Exception e) {
                    // The rx Consumer may throw checked exceptions, so they are rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
