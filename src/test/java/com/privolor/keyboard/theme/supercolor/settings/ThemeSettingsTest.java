/*
 * Tests what ThemeSettings keeps: clicked-step flags, reward item and wallpaper lists read back
 * after saving, the empty-list fallback for unreadable reward data, a deep-link counter, and the
 * paired wallpaper check. That check reads the paired short name from the cached config and looks
 * for the unpacked package folder on disk.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManagerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTheClickedStepsThatDriveTheExitReminders() {
        // Every flag reads false until it is set.
        assertFalse(ThemeSettings.isSetWallpaperClicked(context));
        assertFalse(ThemeSettings.isPopupExitApplyLwClicked(context));

        ThemeSettings.setSetWallpaperClicked(context);
        ThemeSettings.setSetKeyboardClicked(context);
        ThemeSettings.setPopupExitApplyLwClicked(context);

        assertTrue(ThemeSettings.isSetWallpaperClicked(context));
        assertTrue(ThemeSettings.isSetKeyboardClicked(context));
        assertTrue(ThemeSettings.isPopupExitApplyLwClicked(context));
        // Setting some flags leaves the others false; each step has its own flag.
        assertFalse(ThemeSettings.isApplyWallpaperClicked(context));
        assertFalse(ThemeSettings.isGetKeyboardClicked(context));
    }

    @Test
    public void keepsRewardItemsAndCachedLiveWallpapers() {
        RewardItem item = new RewardItem();
        item.timeMillis = 1234L;
        item.claimed = true;
        // Saving and reading back must keep the fields that were set, here timeMillis and claimed
        // on the single item.
        ThemeSettings.saveRewardItems(context, Collections.singletonList(item));
        AppAttrib lw = new AppAttrib();
        lw.shortname = "rock";
        ThemeSettings.saveMoreWallpapers(context, Collections.singletonList(lw));

        List<RewardItem> items = ThemeSettings.readRewardItems(context);
        assertEquals(1, items.size());
        assertEquals(1234L, items.get(0).timeMillis);
        assertTrue(items.get(0).claimed);
        assertEquals("rock", ThemeSettings.readMoreWallpapers(context).get(0).shortname);
    }

    @Test
    public void unreadableRewardItemsGiveAnEmptyList() {
        // Reward items live in MultiprocessPreferences under key_pref_reward_items, not the
        // default preferences; text that is not valid JSON must give an empty list instead of an
        // exception.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit()
                .putString("key_pref_reward_items", "{not json").apply();

        assertEquals(new ArrayList<RewardItem>(), ThemeSettings.readRewardItems(context));
    }

    @Test
    public void countsDeepLinkSessions() {
        // The counter starts from zero and each call returns the new count, so the first call
        // gives 1 and the second 2.
        assertEquals(1, ThemeSettings.incrementDeeplinkCount(context));
        assertEquals(2, ThemeSettings.incrementDeeplinkCount(context));
    }

    @Test
    public void pairedWallpaperResourcesExistOnceItsPackageIsUnpacked() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key_pref_config_json", "{\"pairedLW\":{\"shortname\":\"rock\"}}").apply();
        // The config names rock as the paired wallpaper, but nothing is on disk yet, so the check
        // is false.
        assertFalse(ThemeSettings.isPairedLwResourcesExist(context));

        // The folder is named after the full package, prefix plus short name, under
        // downloadedThemes; once it holds wallpaper.json, the check turns true.
        File dir = new File(AppDiskManagerBase.getAppsDir(context, "downloadedThemes/"), "com.privolor.livewallpaper.rock");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "wallpaper.json"))) {
            writer.write("{}");
        }
        assertTrue(ThemeSettings.isPairedLwResourcesExist(context));
    }
}
