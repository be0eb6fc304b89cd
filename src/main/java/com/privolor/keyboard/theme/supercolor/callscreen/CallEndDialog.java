/*
 * After-call screen: the last saved call number, a close button, a permissions-guide button shown
 * when permissions are missing, and the after-call native ad from a view model.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.utils.StringUtils;

/**
 * The after-call screen: the number of the call that ended and the after-call ad. Without the
 * permission to read the number, it offers to unlock it.
 */
public class CallEndDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call_end);

        String number = CallScreenSettings.getLastCallNumber(this);
        TextView numberView = findViewById(R.id.call_end_number);
        // An empty saved number, the default when none is stored, shows the unknown-number text.
        numberView.setText(StringUtils.isEmpty(number) ? getString(R.string.call_end_unknown_number) : number);

        View unlock = findViewById(R.id.call_end_unlock);
        // Visibility is decided once here, from the READ_PHONE_STATE and READ_CALL_LOG check.
        unlock.setVisibility(OverlayPermissionUtils.hasPermissions(this) ? View.GONE : View.VISIBLE);
        unlock.setOnClickListener(v -> new GuideUserToPermissionsDialog()
                .show(getSupportFragmentManager(), "GuideUserToPermissionsDialog"));
        findViewById(R.id.call_end_close).setOnClickListener(v -> finish());

        ViewGroup adContainer = findViewById(R.id.call_end_native_ad);
        // The view model keeps the ad across configuration changes; observing with this activity
        // ends when it is destroyed.
        ViewModelProviders.of(this).get(AfterCallNativeAdViewModel.class).getAdData().observe(this, result -> {
            // Empty results leave the shown ad; a new ad first replaces the old view.
            if (!result.isEmpty()) {
                adContainer.removeAllViews();
                adContainer.addView(new NativeAdPresenter(this)
                        .createAdView(result, R.layout.admob_native_csa));
            }
        });
    }
}
