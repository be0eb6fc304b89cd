/*
 * Checks that each split reader returns the values from the remote config defaults XML once those
 * defaults are loaded into the shared Firebase Remote Config instance.
 */
package com.privolor.keyboard.theme.supercolor.splits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplitsTest {

    @Test
    public void splitsGiveTheValuesOfTheDefaultsXml() {
        // Loads the defaults before any split is read, because the expected values below are the
        // ones in that XML.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);

        assertTrue(ExitReminderSplit.get().enabled);
        assertTrue(PremiumDetailSplit.get().showDetail);
        assertFalse(StartupAdSplit.get().useInterstitial);
        assertEquals("default", SplitVariants.get().variant);
    }
}
