/*
 * Tests MyDataActivity: the privacy switches that need a confirmation dialog before turning a
 * feature off, the delete-data button, the toolbar's title contrast, and hiding the action bar
 * while a wallpaper preview fragment is shown. Results are read back through ConnectionUtils and
 * ThemeSettings, which the activity writes.
 */
package com.privolor.keyboard.theme.supercolor.my_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.wallpaper.LiveWallpaperHelper;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks a button of the most recent dialog and idles the looper so the click handler's posted
     * work finishes; the cast fails if that dialog is not an AppCompat AlertDialog.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackingStopsOnlyAfterConfirmingAndStartsAgainAtOnce() {
        MyDataActivity activity = Robolectric.setupActivity(MyDataActivity.class);
        assertEquals(activity.getString(R.string.my_data), activity.getSupportActionBar().getTitle());
        Toolbar toolbar = activity.findViewById(R.id.activity_simple_toolbar);
        TextView title = null;
        // Keeps the last TextView child as the title; if the toolbar has none, title stays null
        // and the contrast check throws.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) title = (TextView) toolbar.getChildAt(i);
        }
        // 4.5:1 is the WCAG AA minimum contrast ratio for normal-size text; the background must be
        // a plain ColorDrawable for the cast to work.
        assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(), ((ColorDrawable) toolbar.getBackground()).getColor()) >= 4.5);
        Switch tracking = activity.findViewById(R.id.stop_tracking_switch);

        // The click only opens the confirmation, so tracking stays on until the positive button is
        // pressed.
        tracking.performClick();
        assertTrue(ConnectionUtils.isTrackingEnabled(app));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ConnectionUtils.isTrackingEnabled(app));

        // Turning tracking back on takes effect at once, with no dialog.
        tracking.performClick();
        assertTrue(ConnectionUtils.isTrackingEnabled(app));

        Switch ads = activity.findViewById(R.id.disable_personalized_ads_switch);
        ads.performClick();
        // Declining the confirmation must leave the switch unchecked and personalised ads still
        // enabled.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ads.isChecked());
        assertTrue(ConnectionUtils.isPersonalisedAdsEnabled(app));
    }

    @Test
    public void cancellingAConfirmationUnchecksItsSwitch() {
        MyDataActivity activity = Robolectric.setupActivity(MyDataActivity.class);
        // Runs the same cancel check on both switches, one after the other.
        for (int id : new int[]{R.id.stop_tracking_switch, R.id.disable_personalized_ads_switch}) {
            Switch toggle = activity.findViewById(id);
            toggle.performClick();
            // Cancelling, as by back or an outside touch, is a separate path from the negative
            // button and must also undo the switch.
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(toggle.isChecked());
        }
        assertTrue(ConnectionUtils.isTrackingEnabled(app));
        assertTrue(ConnectionUtils.isPersonalisedAdsEnabled(app));
    }

    @Test
    public void deleteClearsTheStoredDataButKeepsThePrivacyChoices() {
        // Seeds stored reward items, a clicked-step flag and a privacy choice, so the test can
        // show that delete clears the first two and keeps the third.
        ThemeSettings.saveRewardItems(app, Collections.singletonList(new RewardItem()));
        ThemeSettings.setSetKeyboardClicked(app);
        ConnectionUtils.disableTracking(app);
        MyDataActivity activity = Robolectric.setupActivity(MyDataActivity.class);

        activity.findViewById(R.id.delete_data).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(ThemeSettings.readRewardItems(app).isEmpty());
        assertFalse(ThemeSettings.isSetKeyboardClicked(app));
        assertFalse(ConnectionUtils.isTrackingEnabled(app));
    }

    @Test
    public void toolbarHidesWhileAWallpaperPreviewFillsTheContent() {
        MyDataActivity activity = Robolectric.setupActivity(MyDataActivity.class);

        // Opening the preview adds a fragment that fills the content area, and the action bar must
        // hide while it is there.
        LiveWallpaperHelper.openPreview(activity, "rock");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSupportActionBar().isShowing());

        // popBackStackImmediate removes the preview synchronously, so the action bar is visible
        // again without idling.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
