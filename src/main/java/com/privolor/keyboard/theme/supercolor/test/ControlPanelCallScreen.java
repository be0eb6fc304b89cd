/*
 * Debug screen that opens the two call screen dialogs on demand. One button starts
 * CallAnimationPromoDialog and the other starts CallEndDialog, each as its own activity.
 */
package com.privolor.keyboard.theme.supercolor.test;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.callscreen.CallAnimationPromoDialog;
import com.privolor.keyboard.theme.supercolor.callscreen.CallEndDialog;

public class ControlPanelCallScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cp_callscreen);

        // The views are looked up in the layout set just above, so setContentView has to run
        // before these findViewById calls.
        findViewById(R.id.cp_callscreen_activate_dialog)
                .setOnClickListener(v -> startActivity(new Intent(this, CallAnimationPromoDialog.class)));
        findViewById(R.id.cp_callscreen_call_end_dialog)
                .setOnClickListener(v -> startActivity(new Intent(this, CallEndDialog.class)));
    }

}
