/*
 * Debug screen for reading and changing the app name and variant stored by AppIdentity.
 * loadPreferences copies the stored values into the two text fields. Save writes both fields back,
 * while clear resets only the variant; each then reloads the fields 400 ms later, so they show
 * what AppIdentity returns after the write. A third button restarts the app through
 * AnimationUtils.
 */
package com.privolor.keyboard.theme.supercolor.test;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.multidex.MultiDex;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.AppIdentity;
import com.privolor.keyboard.theme.utils.AnimationUtils;

public class ControlPanelSplit extends AppCompatActivity {

    private EditText nameField;
    private EditText variantField;

    private void clearPreferences() {
        // Only the variant is cleared; the stored name stays as it is.
        AppIdentity.setVariant(this, "");
        nameField.postDelayed(() -> {
            loadPreferences();
            Toast.makeText(this, "Cleared!", Toast.LENGTH_SHORT).show();
        }, 400);

    }

    private void loadPreferences() {
        final String appName = AppIdentity.getName(this);
        final String appVariant = AppIdentity.getVariant(this);

        nameField.setText(appName);
        variantField.setText(appVariant);
    }

    private void savePreferences() {
        // Whatever is typed is stored as is, including an empty field.
        final String appName = nameField.getText().toString();
        final String appVariant = variantField.getText().toString();

        AppIdentity.setName(this, appName);
        AppIdentity.setVariant(this, appVariant);

        // postDelayed on nameField runs the reload and the toast on the UI thread after 400 ms.
        nameField.postDelayed(() -> {
            loadPreferences();
            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        }, 400);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cp_split);

        nameField = findViewById(R.id.cp_split_name);
        variantField = findViewById(R.id.cp_split_variant);

        findViewById(R.id.cp_split_save).setOnClickListener(view -> savePreferences());
        findViewById(R.id.cp_split_clear).setOnClickListener(view -> clearPreferences());
        findViewById(R.id.cp_split_restart_app).setOnClickListener(view -> AnimationUtils.restartApp(this));

        // The fields start filled with the stored values rather than empty.
        loadPreferences();
    }

}
