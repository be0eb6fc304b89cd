/*
 * Tests that the about dialog's three links and the rate dialog's button each start a view intent
 * for the expected page. A bare FragmentActivity hosts both dialogs, and started intents are read
 * back from its shadow one at a time.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.about.AboutDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoDialogsTest {

    /**
     * JUnit makes a new test instance per test, so every test gets its own freshly set-up
     * activity.
     */
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

    /**
     * Consumes the next started intent, requires it to be a view intent and returns its data URI;
     * if nothing was started, getAction throws a NullPointerException.
     */
    private String nextViewedUrl() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void aboutLinksEachOpenTheirPage() {
        AboutDialog dialog = new AboutDialog(activity);
        dialog.show();

        // Each click consumes exactly one intent, so the clicks must come in the same order as the
        // URLs asserted.
        dialog.findViewById(R.id.WaveLink).performClick();
        assertEquals("http://www.themeapp.example", nextViewedUrl());
        dialog.findViewById(R.id.TermsOfService).performClick();
        assertEquals("http://www.backdrop-studio.example/terms-and-conditions.html", nextViewedUrl());
        dialog.findViewById(R.id.PrivacyPolicy).performClick();
        assertEquals("http://www.themeapp.example/privacy-policy", nextViewedUrl());
    }

    @Test
    public void rateButtonOpensTheStorePage() {
        RateUsDialog dialog = new RateUsDialog();
        dialog.show(activity.getSupportFragmentManager(), "rate");
        // show commits the dialog fragment asynchronously; idling the looper is needed before
        // getView returns its view.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) dialog.getView().findViewById(R.id.dialog_rate_us_image)).getDrawable());

        dialog.getView().findViewById(R.id.dialog_rate_us_button).performClick();
        // The store URL is built from the keyboard package name, which ThemeUtilsTest shows is the
        // app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + ThemeUtils.getKeyboardPackageName(), nextViewedUrl());
    }
}
