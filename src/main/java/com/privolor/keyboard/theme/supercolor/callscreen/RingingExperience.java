/*
 * Activity that, on creation, adds a full-screen overlay playing the current caller theme's frame
 * animation. The overlay shows over the lock screen and takes no touches. The activity closes
 * itself after 30 seconds or when a "closeRinging" broadcast arrives. If the estimated frame
 * memory is too large it finishes at once. If the theme folder does not exist, it starts an
 * AnimationDownloader for that theme instead, which onStop cancels. onDestroy unregisters the
 * receiver and removes the overlay.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.livewallpaper.data.AppDiskManagerBase;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class RingingExperience extends Activity {
	/**
	 * 30 seconds, that is 30,000 ms, after which the overlay closes itself.
	 */
	private static final long autoCloseDelayMs = TimeUnit.SECONDS.toMillis(30);
	private AnimationDownloader fallbackHost;
	private AppEventsLogger eventsLogger;
	private View rootView;
	/**
	 * Any "closeRinging" broadcast finishes the activity, which leads to onDestroy removing the
	 * overlay.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Posted through the overlay view, so finish runs 30 seconds later even when no close
	 * broadcast arrives.
	 */
	private void scheduleAutoClose() {
		rootView.postDelayed(this::finish, autoCloseDelayMs);
	}

	private AppEventsLogger getEventsLogger(Context ctx) {
		if (eventsLogger == null) {
			eventsLogger = AppEventsLogger.newLogger(ctx);
		}
		return eventsLogger;
	}

	private String getCurrentThemeName() {
		return CallScreenSettings.getThemeName(getApplicationContext());
	}

	/**
	 * Uses the same frame-memory estimate as RingingAnimation and logs each input. For example, 30
	 * frames of 720x1280 come to 105 MB. Against 200 MB of free heap, whose 80% is 160 MB, the
	 * result is false.
	 */
	private boolean isMemoryLow() {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), R.drawable.csa_frame_0, options);
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		Log.d("RingingExperience", "imageHeight " + imageHeight);
		Log.d("RingingExperience", "imageWidth " + imageWidth);

		Log.d("RingingExperience", String.format("inDensity %d, inScaled %b, inScreenDensity %d, inTargetDensity %d",
				options.inDensity, options.inScaled,options.inScreenDensity,options.inTargetDensity));

		float density = options.inDensity == 0 ? 1f : (float) options.inTargetDensity / options.inDensity;
		int bitmapWidth = (int) (imageWidth * density + 0.5f);
		int bitmapHeight = (int) (imageHeight * density + 0.5f);

		// 4 bytes per pixel
		long totalFramesSizeInMB = (long) bitmapWidth * bitmapHeight * 4 * AnimationDownloader.FRAME_COUNT / (1024 * 1024L);

		Runtime runtime = Runtime.getRuntime();

		long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
		long maxHeapSizeInMB = runtime.maxMemory() / (1024 * 1024);
		long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;

		Log.d("RingingExperience", "usedMemInMB " + usedMemInMB);
		Log.d("RingingExperience", "maxHeapSizeInMB " + maxHeapSizeInMB);
		Log.d("RingingExperience", "availHeapSizeInMB " + availHeapSizeInMB);
		Log.d("RingingExperience", "totalFramesSizeInMB " + totalFramesSizeInMB);

		boolean isOomDanger = totalFramesSizeInMB > availHeapSizeInMB * .8f;
		Log.d("RingingExperience", "isOomDanger " + isOomDanger);
		return isOomDanger;

	}

	/**
	 * Logs the event with value as its "action" parameter. Failures are logged and swallowed, so
	 * analytics cannot stop the screen from showing.
	 */
	private void sendFbEvent(String eventType, String value) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("action", value);
			getEventsLogger(this).logEvent(eventType, bundle);
		} catch (Exception e) {
			Log.e("RingingExperience", "sendFbEvent", e);
			ErrorLogger.logException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the low-memory early return, so the unregister in onDestroy always has
		// a matching registration.
		registerReceiver(closeReceiver, new IntentFilter("closeRinging"));
		int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		// Besides the RingingAnimation overlay flags, FLAG_DISMISS_KEYGUARD asks to dismiss a
		// non-secure lock screen, and FLAG_WATCH_OUTSIDE_TOUCH reports touches outside the window.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, windowType, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

		boolean isMemoryLow = isMemoryLow();

		// Finishes before any view is built, so rootView stays null and onDestroy skips
		// removeView.
		if (isMemoryLow) {
			finish();
			return;
		}

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		rootView = li.inflate(R.layout.ringing_experience_view, null);
		rootView.setClickable(true);

		ImageView animationView = rootView.findViewById(R.id.animation);
		try {
			String themeName = getCurrentThemeName();
			File dir = AppDiskManagerBase.getAppsDir(this, "callerThemes/" + themeName);
			if (dir.exists() && dir.isDirectory()) {
				AnimationDrawable a = new AnimationDrawable();
				// Frames are read from frame_0.png onward and shown for 42 ms each, the same as in
				// RingingAnimation.
				for (int i = 0; i < AnimationDownloader.FRAME_COUNT; i++) {
					File file = new File(dir, "frame_" + i + ".png");
					// A missing or unreadable frame is skipped.
					Drawable frame = Drawable.createFromPath(file.getPath());
					if (frame != null) {
						a.addFrame(frame, 42);
					}
				}
				animationView.setBackground(a);
				a.start();
				Log.d("RingingExperience", "custom theme");
			} else {

				//use as fallback animation downloader
				fallbackHost = new AnimationDownloader(this);
				fallbackHost.download(themeName);
			}

		} catch (OutOfMemoryError e) {
			ErrorLogger.logException(e);
		}

		wm.addView(rootView, layoutParams);

		try {
			sendFbEvent("Caller_Screen_Animation", "show");
		} catch (Exception e) {
			Log.e("RingingExperience", "onCreate", e);
		}

		scheduleAutoClose();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		// Guarded because rootView stays null when onCreate finished early for low memory.
		if (rootView != null) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			wm.removeView(rootView);
			rootView = null;
		}
	}

	/**
	 * Stops any theme download in progress once the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (fallbackHost != null) {
			fallbackHost.cancel();
		}
	}
}
