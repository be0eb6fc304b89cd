/*
 * Tests that refreshDetailAd delivers a non-empty AdResult through the LiveData returned by
 * getAdData.
 */
package com.privolor.keyboard.theme.supercolor.premiumapp;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privolor.keyboard.theme.supercolor.ads.AdResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumAppViewModelTest {

    @Test
    public void deliversTheLoadedAdToItsObservers() {
        PremiumAppViewModel viewModel = new PremiumAppViewModel(RuntimeEnvironment.getApplication());
        List<AdResult> results = new ArrayList<>();
        // observeForever needs no lifecycle owner and stays active, so every value posted is
        // appended to the list.
        viewModel.getAdData().observeForever(results::add);

        viewModel.refreshDetailAd();
        shadowOf(Looper.getMainLooper()).idle();

        // Checks only the last value, since earlier ones may be placeholders; if nothing arrived,
        // get throws IndexOutOfBoundsException.
        assertFalse(results.get(results.size() - 1).isEmpty());
    }
}
