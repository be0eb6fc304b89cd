/*
 * Keeps the app's small persisted settings, flags and counters behind static getters and setters,
 * each bound to a fixed preference key. Values are split between two stores. The platform default
 * SharedPreferences holds click flags, color, feature, keyboard and notification choices. The
 * MultiprocessPreferences store holds counters, seen flags, and the reward and wallpaper lists as
 * Gson JSON. A getter only sees what its setter wrote when both use the same store and key;
 * otherwise it keeps returning its default. A few values come from the loaded ConfigResponse
 * instead, with string resources as the fallback.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.reward.RewardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ThemeSettings {

	// premium app title from the config, or the default best theme text
	public static String getBestThemeText(Context context) {
		String default_text = context.getString(R.string.best_theme_text);
		String text = default_text;
		ConfigResponse config = ConfigResponse.load(context);
		if (config == null)
			return text;

		// An empty title in a loaded config leaves the resource text in place, so a config without
		// this field does not blank the label.
		if (!StringUtils.isEmpty(config.premium_app_title)) {
			text = config.premium_app_title;
		}
		return text;
	}

	// install count saved in this app when the app is first installed..
	public static int getPrevInstallCount(Context context) {
		// Zero doubles as "not captured yet", which saveFirstTimeTotalInstalledApps relies on for
		// its one-time capture.
		return MultiprocessPreferences.getDefaultSharedPreferences(context)
				.getInt("key_pref_prev_install_count", 0);
	}

	/**
	 * Decodes the JSON list that saveRewardItems writes under the same key; a missing key decodes
	 * the "[]" default into an empty list.
	 */
	public static List<RewardItem> readRewardItems(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		String json = prefs.getString("key_pref_reward_items", "[]");
		List<RewardItem> list;
		try {
			list = (new Gson()).fromJson(json,
					new TypeToken<ArrayList<RewardItem>>() {
					}.getType());
		} catch (Exception e) {
			ErrorLogger.logException(e);
			ErrorLogger.log("readRewardItems", json);
			list = new ArrayList<>();
		}
		return list;
	}

	/**
	 * Returns an empty string when no shortname has been stored.
	 */
	public static String getUnityWallpaperShortname(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		return prefs.getString("pref_key_unity_wallpaper_shortname", "");
	}

	public static void setUnityWallpaperShortname(Context context, String shortname) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
		prefs.putString("pref_key_unity_wallpaper_shortname", shortname);
		prefs.apply();
	}

	public static boolean isApplyWallpaperClicked(Context context) {
		// Click flags like this one live in the platform default SharedPreferences, and the
		// matching setter writes to the same store, not to MultiprocessPreferences.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("key_pref_click_apply_wallpaper", false);
	}

	public static void setAdsClicksThisSession(Context context, int value) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putInt("key_pref_ads_clicks_this_session", value);
		prefs.apply();
	}

	public static void setApplyWallpaperClicked(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("key_pref_click_apply_wallpaper", true).apply();
	}

	public static String getPairedLwShortname(Context context) {
		// The string resource wins. The config is consulted only when the resource is empty or the
		// literal "none". If the config has no usable shortname either, the resource value comes
		// back unchanged, which may be empty or "none".
		String lwShortname = context.getString(R.string.pairedlw);
		if (StringUtils.isEmpty(lwShortname) || "none".equals(lwShortname)) {
			// fall back to the paired LW from the config
			ConfigResponse config = ConfigResponse.load(context);
			if (config != null && config.pairedLW != null
					&& StringUtils.isNotEmpty(config.pairedLW.shortname)) {
				lwShortname = config.pairedLW.shortname;
			}
		}
		return lwShortname;
	}

	public static AppAttrib getPairedLw(Context context) {
		// Unlike getPairedLwShortname, this ignores the string resource and reads only the config.
		// It returns AppAttrib.EMPTY when the config, its paired entry or that entry's shortname
		// is missing, so the result is not null.
		ConfigResponse config = ConfigResponse.load(context);
		if (config != null && config.pairedLW != null
				&& StringUtils.isNotEmpty(config.pairedLW.shortname)) {
			return config.pairedLW;
		}
		return AppAttrib.EMPTY;
	}

	public static void setGetKeyboardClicked(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("key_pref_click_get_keyboard", true).apply();
	}

	public static void setPopupExitApplyLwClicked(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("key_pref_click_popup_exit_apply_lw", true)
				.apply();
	}

	public static void setSetKeyboardClicked(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("key_pref_click_set_keyboard", true).apply();
	}

	/**
	 * Seen flags take an explicit value and can be cleared again, whereas the click setters write
	 * only true.
	 */
	public static void setDailyRewardsSeen(Context context, boolean value) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putBoolean("key_pref_daily_rewards_seen", value);
		prefs.apply();
	}

	public static void setInstallCountJobTotalRuns(Context context, int    value) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
		prefs.putInt("key_pref_install_count_job_total_runs", value);
		prefs.apply();
	}

	/**
	 * This class writes only true for this key, so the flag cannot be cleared through it.
	 */
	public static void setInstallReferrerRead(Context context) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putBoolean("key_pref_install_referrer_read", true);
		prefs.apply();
	}

	/**
	 * Captures the installed-app count only while the stored count is still zero. A non-positive
	 * result from AppUtils is not saved, so a later call tries again. Any exception is logged and
	 * swallowed, so a failed lookup leaves the setting untouched.
	 */
	public static void saveFirstTimeTotalInstalledApps(Context context) {
		try {
			int prevInstallCount = getPrevInstallCount(context);
			boolean firstTime = prevInstallCount == 0;
			if (firstTime) {
				int totalInstalled = AppUtils.getInstalledAppsCount(context);
				if (totalInstalled > 0) {
					setPrevInstallCount(context, totalInstalled);
				}
			}
		} catch (Exception e) {
			Log.e("ThemeSettings", "saveFirstTimeTotalInstalledApps", e);
		}
	}

	/**
	 * Within this class the count is written only through incrementInterstitialClicks.
	 */
	private static void setInterstitialClickCount(Context context, int count) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putInt("key_pref_interstitial_click_count", count);
		prefs.apply();
	}

	public static void setMainScreenSeen(Context context, boolean value) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putBoolean("key_pref_main_screen_seen", value);
		prefs.apply();
	}

	/**
	 * Serialises the whole list to JSON and replaces any previous value; readMoreWallpapers
	 * decodes it.
	 */
	public static void saveMoreWallpapers(Context context,
										  List<AppAttrib> wallpapers) {
		String json = (new Gson()).toJson(wallpapers);
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putString("key_pref_more_wallpapers", json);
		prefs.apply();
	}

	private static void setNativeAdClickCount(Context context, int count) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putInt("key_pref_native_ad_click_count", count);
		prefs.apply();
	}

	public static void setNotifRemindWallpaperShown(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("key_pref_notif_remind_wallpaper_shown", true)
				.apply();
	}

	public static void setPrevInstallCount(Context context, int value) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putInt("key_pref_prev_install_count", value);
		prefs.apply();
	}

	public static void setRateUsDialogSeen(Context context, boolean value) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putBoolean("key_pref_rate_us_dialog_seen", value);
		prefs.apply();
	}

	/**
	 * Persists the full list as JSON, overwriting the old one. updateRewardTimes changes items
	 * only in memory, so its results last only once saved here.
	 */
	public static void saveRewardItems(Context context, List<RewardItem> items) {
		String json = (new Gson()).toJson(items);
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putString("key_pref_reward_items", json);
		prefs.apply();
	}

	public static void setRewardsScreenEnabled(Context context) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putBoolean("key_pref_rewards_screen_enabled", true);
		prefs.apply();
	}

	public static void setSetWallpaperClicked(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("key_pref_click_set_wallpaper", true).apply();
	}

	public static void setVfxTouchHintComplete(Context context, boolean isDone) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putBoolean("pref_key_vfx_touch_hint_complete", isDone);
		prefs.apply();
	}

	// set timeMillis for each item in the list and mark which items are unlocked;
	// an item after the first unlocks only once the previous one is claimed
	public static List<RewardItem> updateRewardTimes(Context context,
													 List<RewardItem> items) {
		// This single clock reading is shared by the unlock comparisons in this pass.
		long now = System.currentTimeMillis();
		// The first item unlocks 20 minutes after the first-launch time from RewardManager; for
		// example, a first launch at 1,000,000 ms gives 2,200,000 ms.
		long rewardItem0MillisDelay = TimeUnit.MINUTES.toMillis(20)
				+ RewardManager.getFirstLaunchTime(context); // 20 minutes
		long time_interval = TimeUnit.HOURS.toMillis(24); // 24 hours
		if (items.size() > 0) {
			RewardItem item = items.get(0);
			// A zero timeMillis means unset, and a set value is kept, so later passes do not move
			// the first unlock time.
			if (item.timeMillis == 0)
				item.timeMillis = rewardItem0MillisDelay;
			// The first item has no predecessor to claim, so only its time or a skipped wait
			// counts. It uses >=, so now equal to timeMillis unlocks it, while later items need
			// now strictly greater.
			item.unlocked = now >= item.timeMillis;
			item.unlocked = item.unlocked || item.skippedWaiting;
		}
		if (items.size() > 1) {
			for (int i = 1; i < items.size(); i++) {
				RewardItem prevReward = items.get(i - 1);
				RewardItem reward = items.get(i);
				// Each later item is scheduled once, 24 hours after its predecessor's claim; for
				// example, a claim at 5,000 ms gives 86,405,000 ms. While the predecessor is
				// unclaimed, timeMillis stays unset and unlocked keeps its stored value.
				if (prevReward.claimedTimeMillis > 0 && reward.timeMillis <= 0) {
					reward.timeMillis = prevReward.claimedTimeMillis + time_interval;
				}
				if (reward.timeMillis > 0) {
					// Needs both the time to have passed and the predecessor's claimed flag;
					// claimedTimeMillis only sets the schedule.
					reward.unlocked = now > reward.timeMillis
							&& prevReward.claimed;
				}
				// A skipped wait overrides the timing result even when the predecessor is
				// unclaimed.
				if (reward.skippedWaiting) { // skipped waiting counts as unlocked
					reward.unlocked = true;
					// Giving the item a time stops later passes from rescheduling it from the
					// predecessor's claim.
					if (reward.timeMillis <= 0)
						// timeMillis hasn't been set yet -- set now time
						reward.timeMillis = System.currentTimeMillis();
				}
			}
		}
		// Returns the same list that was passed in, changed in place.
		return items;
	}

	public static void setUserDownloadedLw(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("key_pref_user_downloaded_lw", value).apply();
	}

	public static boolean isUserDownloadedLw(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("key_pref_user_downloaded_lw", false);
	}

	/**
	 * Empty names are ignored and the stored color is kept. This write uses commit, which saves
	 * synchronously, unlike the apply used by most setters here.
	 */
	public static void setColor(Context context, String colorName) {
		if (StringUtils.isEmpty(colorName))
			return;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("color", colorName).commit();
	}

	/**
	 * Returns the new count; for example, a stored 2 is saved and returned as 3, the threshold
	 * that hasEnoughAdClicks checks.
	 */
	public static int incrementAdsClicks(Context context) {
		int val = getAdsClicksThisSession(context);
		val += 1;
		setAdsClicksThisSession(context, val);
		return val;
	}

	public static void setFirstButton(Context context, String button) {
		if (StringUtils.isEmpty(button))
			return;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("firstbutton", button).apply();
	}

	public static int incrementInterstitialClicks(Context context) {
		int val = getInterstitialClickCount(context);
		val += 1;
		setInterstitialClickCount(context, val);
		return val;
	}

	public static void setMainFeature(Context context, String featureName) {
		if (StringUtils.isEmpty(featureName))
			return;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("mainfeature", featureName).apply();
	}

	/**
	 * Same read-add-write pattern on its own key; isNativeAdRemoved does not consult this count.
	 */
	public static int incrementNativeAdClicks(Context context) {
		int val = getNativeAdClickCount(context);
		val += 1;
		setNativeAdClickCount(context, val);
		return val;
	}

	public static void setKeyboardApp(Context context, String packageName) {
		// Null or empty package names are ignored, so the earlier choice stays stored.
		if (packageName == null || "".equals(packageName)) {
			return;
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("keyboardapp", packageName).apply();
	}

	/**
	 * Reads and writes the default SharedPreferences with commit, so the new value is saved before
	 * returning. With nothing stored, the first call returns 1.
	 */
	public static int incrementDeeplinkCount(Context context) {
		int deeplinkCount = PreferenceManager.getDefaultSharedPreferences(
				context).getInt("key_pref_test_deeplink_count", 0);
		deeplinkCount += 1;
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("key_pref_test_deeplink_count", deeplinkCount).commit();
		return deeplinkCount;
	}

	public static boolean hasEnoughAdClicks(Context context) {
		// True from the third recorded ad click on. The session counter goes back down only when a
		// caller writes it with setAdsClicksThisSession.
		int count = getAdsClicksThisSession(context);
		return count >= 3;
	}

	public static boolean isGetKeyboardClicked(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("key_pref_click_get_keyboard", false);
	}

	public static boolean isDailyRewardsSeen(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		return prefs.getBoolean("key_pref_daily_rewards_seen", false);
	}

	public static boolean isPopupExitApplyLwClicked(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("key_pref_click_popup_exit_apply_lw", false);
	}

	public static boolean isMainFeatureLw(Context context) {
		// An exact match on "lw"; the empty default used when no feature is saved gives false.
		return "lw".equals(getMainFeature(context));
	}

	public static boolean isSetKeyboardClicked(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("key_pref_click_set_keyboard", false);
	}

	public static boolean isInstallReferrerRead(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		return prefs.getBoolean("key_pref_install_referrer_read", false);
	}

	public static boolean isSetWallpaperClicked(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("key_pref_click_set_wallpaper", false);
	}

	public static boolean isMainScreenSeen(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		return prefs.getBoolean("key_pref_main_screen_seen", false);
	}

	public static boolean isNotifRemindWallpaperShown(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("key_pref_notif_remind_wallpaper_shown", false);
	}

	/**
	 * Resources are looked up under the package "com.privolor.livewallpaper." plus the shortname.
	 */
	public static boolean isPairedLwResourcesExist(Context context) {
		String shortname = getPairedLwShortname(context);
		// An empty shortname returns false without asking AppDiskManager.
		if (StringUtils.isEmpty(shortname))
			return false;
		String packageName = "com.privolor.livewallpaper." + shortname;
		return AppDiskManager.appResourcesExist(context, packageName, shortname);
	}

	public static boolean isRateUsDialogSeen(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		return prefs.getBoolean("key_pref_rate_us_dialog_seen", false);
	}

	public static boolean isRewardsScreenEnabled(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		return prefs.getBoolean("key_pref_rewards_screen_enabled", false);
	}

	public static boolean isVfxTouchHintComplete(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_key_vfx_touch_hint_complete", false);
	}

	public static int getAdsClicksThisSession(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		return prefs.getInt("key_pref_ads_clicks_this_session", 0);
	}

	public static String getColor(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// "nocolor" stands in when setColor has never stored a name.
		return prefs.getString("color", "nocolor");
	}

	public static String getFirstButton(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString("firstbutton", "");
	}

	public static String getMainFeature(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString("mainfeature", "");
	}

	public static AppAttrib readCurrentReward(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		// A missing key decodes the "{}" default into an AppAttrib with default fields, not
		// AppAttrib.EMPTY; EMPTY is returned only when parsing throws.
		String json = prefs.getString("key_pref_current_reward", "{}");
		AppAttrib attrib;
		try {
			attrib = (new Gson()).fromJson(json, AppAttrib.class);
		} catch (Exception e) {
			Log.e("ThemeSettings", "readCurrentReward", e);
			attrib = AppAttrib.EMPTY;
		}
		return attrib;
	}

	public static int getInstallCountJobTotalRuns(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		return prefs.getInt("key_pref_install_count_job_total_runs", 0);
	}

	public static int getInterstitialClickCount(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		return prefs.getInt("key_pref_interstitial_click_count", 0);
	}

	public static String getKeyboardApp(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString("keyboardapp", "");
	}

	public static List<AppAttrib> readMoreWallpapers(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		// Reads what saveMoreWallpapers wrote; with nothing saved, the "[]" default decodes to an
		// empty list.
		String json = prefs.getString("key_pref_more_wallpapers", "[]");
		// Unlike readRewardItems there is no catch here, so a Gson parse exception reaches the
		// caller.
		List<AppAttrib> wallpapers = (new Gson()).fromJson(json,
				new TypeToken<List<AppAttrib>>() {
				}.getType());
		return wallpapers;
	}

	public static void setLaunchCounter(Context context, int value) {
		MultiprocessPreferences.Editor prefs = MultiprocessPreferences.getDefaultSharedPreferences(
				context).edit();
		prefs.putInt("key_pref_launch_counter", value);
		prefs.apply();
	}

	// type of the notification that opened the app, sent with its click event
	public static String getNotificationType(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// "local" is returned when no notification type has been stored.
		return prefs.getString("key_pref_notification_type", "local");
	}

	// native ads are taken away once the user has clicked enough ads this session
	public static boolean isNativeAdRemoved(Context context) {
		// Delegates to the session ad-click threshold, so this turns true at the third ad click of
		// any kind, not from the native ad click count.
		return hasEnoughAdClicks(context);
	}

	public static int getNativeAdClickCount(Context context) {
		MultiprocessPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);
		return prefs.getInt("key_pref_native_ad_click_count", 0);
	}
}
