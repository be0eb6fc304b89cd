/*
 * Tests daily rewards: the list RewardsViewModel builds from stored items plus an extra entry at
 * the front, unlocking against the first-launch time, storing claims, and the dialog flow from a
 * claim to a download and a wallpaper preview. Each test seeds three locked, unclaimed items with
 * only a short name set, plus a first-launch time, then reads results back through ThemeSettings
 * and RewardManager. View-model positions are one ahead of stored positions, so view item 1 is
 * stored item 0.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import static com.privolor.livewallpaper.LiveWallpaperTestSupport.idleUntil;
import static com.privolor.livewallpaper.LiveWallpaperTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;
import com.privolor.livewallpaper.reward.RewardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // three stored rewards as Main seeds them from the config, the first launch at the given time
    private void seed(long firstLaunch) {
        List<RewardItem> list = new ArrayList<>();
        for (String name : new String[]{"rock", "neon", "fire"}) {
            AppAttrib attrib = new AppAttrib();
            attrib.shortname = name;
            list.add(RewardItem.builder().setAttrib(attrib).setUnlocked(false).setClaimed(false).build());
        }
        ThemeSettings.saveRewardItems(app, list);
        RewardManager.setFirstLaunchTime(app, firstLaunch);
    }

    private RewardsViewModel viewModel() {
        // Idles after construction so any work the view model posts to the main looper has run
        // before loadRewards is called.
        RewardsViewModel viewModel = new RewardsViewModel(app);
        shadowOf(Looper.getMainLooper()).idle();
        return viewModel;
    }

    @Test
    public void freshListLocksAllButThePromoUntilTheFirstWaitIsOver() {
        seed(System.currentTimeMillis());
        List<RewardItem> rewards = viewModel().loadRewards();

        // Three stored items plus one entry at index 0 give four; only that first entry is
        // unlocked on a fresh launch, and no coins are available.
        assertEquals(4, rewards.size());
        assertTrue(rewards.get(0).unlocked);
        for (RewardItem item : rewards.subList(1, 4)) {
            assertFalse(item.unlocked);
        }
        assertFalse(RewardManager.hasCoins(app));

        // Moving first launch 21 minutes into the past is enough to unlock view item 1 and make
        // coins available.
        RewardManager.setFirstLaunchTime(app, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(21));
        assertTrue(viewModel().loadRewards().get(1).unlocked);
        assertTrue(RewardManager.hasCoins(app));
    }

    @Test
    public void claimIsStoredAndTheNextRewardWaitsADay() {
        seed(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(21));
        RewardsViewModel viewModel = viewModel();

        // Selecting view index 1 and claiming it stores the claim on stored item 0, read back
        // below.
        viewModel.setSelectedIndex(1);
        viewModel.claimSelected();

        RewardItem claimed = ThemeSettings.readRewardItems(app).get(0);
        assertTrue(claimed.claimed);
        RewardItem next = viewModel.loadRewards().get(2);
        assertFalse(next.unlocked);
        // The next reward unlocks 24 hours after the claim: claimed at time T, its timeMillis must
        // be T + 86,400,000 ms, and it stays locked until then.
        assertEquals(claimed.claimedTimeMillis + TimeUnit.HOURS.toMillis(24), next.timeMillis);
        assertFalse(RewardManager.hasCoins(app));
    }

    @Test
    public void claimedRewardsWallpaperIsDownloadedThenPreviewed() throws Exception {
        // Builds a zip holding one wallpaper.json under the package folder; the dispatcher serves
        // it only at res/<package>.zip and answers 404 elsewhere.
        Buffer rock = zip("com.privolor.livewallpaper.rock/wallpaper.json", "{}");
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "/res/com.privolor.livewallpaper.rock.zip".equals(request.getPath())
                        ? new MockResponse().setBody(rock) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        ImagePaths.setCdn(app, server.url("/").toString());
        seed(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(21));
        // The reward-action extra makes the screen open the daily rewards dialog once it is set
        // up.
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class,
                new Intent(app, WallpaperActivity.class).putExtra("extra_reward_action", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rewards = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DailyRewardsDialog.TAG);
        RecyclerView list = rewards.getView().findViewById(R.id.daily_rewards_list);
        // Measuring and laying out the list makes it create view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment download = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DownloadThemeDialogWithAd");
        // Robolectric records started services without running them, so the test builds the
        // download service and hands it the recorded intent itself.
        Robolectric.buildService(DownloadPackageService.class).create().get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        TextView state = download.getView().findViewById(R.id.downloadingTheme);
        // Polls, idling the looper, until the dialog's status text reads download complete.
        idleUntil(() -> state.getText().toString().equals(app.getString(R.string.download_complete)));
        download.getView().findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Closing the finished download dialog must put the wallpaper preview into the content
        // container.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content) instanceof WallpaperPreviewFragment);
        server.shutdown();
    }

    @Test
    public void dailyRewardScreenUnlocksALockedRewardByVideo() {
        // Fresh first launch, so view item 2 is still locked and shows its lock icon.
        seed(System.currentTimeMillis());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.showDailyReward(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DailyRewardsDialog.TAG);
        RecyclerView list = dialog.getView().findViewById(R.id.daily_rewards_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View locked = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, locked.findViewById(R.id.rewards_item_lock).getVisibility());
        // The dialog's ad container must already hold a view when the dialog opens.
        assertTrue(((ViewGroup) dialog.getView().findViewById(R.id.daily_rewards_ad)).getChildCount() > 0);

        locked.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // View index 2 maps to stored index 1, which must now be marked as both watched and
        // claimed.
        RewardItem item = ThemeSettings.readRewardItems(app).get(1);
        assertTrue(item.watched);
        assertTrue(item.claimed);
        // handed on: its wallpaper isn't on disk, so it is downloaded
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DownloadThemeDialogWithAd"));
    }
}
