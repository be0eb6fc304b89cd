/*
 * Builds a title-less about dialog on a transparent background. All wiring happens in the
 * constructor. Each of its three tappable views starts an ACTION_VIEW intent on the constructor's
 * context for a fixed web address.
 */
package com.privolor.keyboard.theme.supercolor.about;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

public class AboutDialog extends Dialog {

    public AboutDialog(final Context context) {
        super(context);

        // The no-title feature has to be requested before setContentView below, because the
        // platform rejects window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.dialog_about);

        TextView link = (TextView) findViewById(R.id.WaveLink);
        // The link text is the WaveLink string resource formatted with a fixed argument.
        link.setText(context.getResources().getString(R.string.WaveLink, "3.63"));
        link.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.themeapp.example"))));

        View view = findViewById(R.id.TermsOfService);
        view.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.backdrop-studio.example/terms-and-conditions.html"))));

        findViewById(R.id.PrivacyPolicy).setOnClickListener(v -> openPrivacyPolicy(context));
    }

    private static void openPrivacyPolicy(Context context) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.themeapp.example/privacy-policy"));
        context.startActivity(browserIntent);
    }
}
