/*
 * Promo screen for the call-screen animations: enable opens their settings, later just closes.
 * Both end in finish, which forwards to CallEndDialog when the intent carries the continue flag.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

/**
 * Offers the call-screen animations; closing it goes on to the after-call screen when the
 * service asked for that.
 */
public class CallAnimationPromoDialog extends AppCompatActivity {

    /**
     * Boolean extra read in finish; absent means false, so no after-call screen follows.
     */
    private static final String EXTRA_CONTINUE_TO_CALL_END_DIALOG = "extra_continue_to_call_end_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call_animation_promo);
        findViewById(R.id.call_promo_enable).setOnClickListener(v -> {
            // Started before finish, so when the flag is set the after-call screen opens after the
            // settings screen.
            startActivity(new Intent(this, CallScreenAnimationsSettingsActivity.class));
            finish();
        });
        findViewById(R.id.call_promo_later).setOnClickListener(v -> finish());
    }

    @Override
    public void finish() {
        if (getIntent().getBooleanExtra(EXTRA_CONTINUE_TO_CALL_END_DIALOG, false)) {
            startActivity(new Intent(this, CallEndDialog.class));
        }
        super.finish();
    }
}
