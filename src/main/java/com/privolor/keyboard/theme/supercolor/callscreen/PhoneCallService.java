/*
 * Runs as a foreground service that follows the phone's call state to show a ringing-animation
 * overlay during incoming calls and an after-call screen when a call ends. Static helpers start
 * the service with an action. onStartCommand registers a CallStateListener the first time,
 * replaces it on a restart action, and on start or switch actions loads the chosen animation
 * theme, downloading it first when needed. The listener sends the IDLE, OFFHOOK and RINGING states
 * to handlers that share the inCall and isRinging flags, so each transition acts once. A local
 * disable broadcast stops listening and ends the service, and onDestroy releases the overlay and
 * any pending download.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.helper.ColorThemeHelper;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.util.EventsConstants;

import io.reactivex.disposables.Disposable;

public class PhoneCallService extends Service {
	private static final String TAG = "PhoneCallService";
	/**
	 * Sent by stopPhoneListener through LocalBroadcastManager, so only senders in this process
	 * reach disableListenerReceiver, which onCreate registers.
	 */
	private static final String BROADCAST_DISABLE_PHONE_LISTENER = "com.privolor.action.DISABLE_PHONE_LISTENER";
	private static final String ACTION_RESTART_PHONE_LISTENER = "com.privolor.action.RESTART_PHONE_LISTENER";
	private static final String ACTION_START_PHONE_LISTENER = "com.privolor.action.START_PHONE_LISTENER";
	private static final String ACTION_RING_ANIMATION_SWITCH = "com.privolor.action.RING_ANIMATION_SWITCH";
	private static final String EXTRA_CONTINUE_TO_CALL_END_DIALOG = "extra_continue_to_call_end_dialog";
	private static final String EXTRA_SOURCE = "extra_source";

	/**
	 * inCall is set on OFFHOOK and isRinging on RINGING; onCallIdle reads both to decide whether a
	 * call actually ended, so a bare IDLE at startup does nothing.
	 */
	private boolean inCall = false;
	private boolean isRinging = false;

	private CallStateListener phoneStateListener = null;
	private BroadcastReceiver disableListenerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "disableCallerReceiver - app "+context.getPackageName() +" intent "+intent );
			if(intent==null) {
				return;
			}
			String action = intent.getAction();
			if(StringUtils.isEmpty(action)){
				return;
			}
			switch (action) {
				case BROADCAST_DISABLE_PHONE_LISTENER:
					// The listener exists only once onStartCommand has run; LISTEN_NONE
					// unregisters it before the service stops.
					if (phoneStateListener != null) {
						TelephonyManager tm = (TelephonyManager) getApplicationContext()
										.getSystemService(TELEPHONY_SERVICE);
						tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
					}
					// Removes the foreground notification (true) before stopSelf, so it does not
					// stay behind.
					stopForeground(true);
					stopSelf();
					break;
			}

		}
	};
	private ColorThemeHelper themeHelper;
	private RingingAnimation ringingAnimation;
	private Disposable themeDownload;


	private class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			super.onCallStateChanged(state, phoneNumber);

			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// The number delivered with the IDLE state is stored before the idle handling
					// runs.
					CallScreenSettings.saveLastCallNumber(getApplicationContext(), phoneNumber);
					onCallIdle();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					onCallOffhook();
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					onCallRinging();
					break;
				default:
					Log.d(TAG, "UNKNOWN_STATE: " + state);
					break;
			}
		}
	}

	/**
	 * Sends a global "closeRinging" broadcast and then stops the overlay; it relies on
	 * ringingAnimation having been built in onCreate.
	 */
	private void closeRingingAnimation(){
		sendBroadcast(new Intent("closeRinging"));
		ringingAnimation.stop();
	}

	@NonNull
	@TargetApi(26)
	private String createChannel() {

		NotificationChannel mChannel = null;
		String channelId = "caller";
		String channelName = "Call Screen Notifications";
		int importance = NotificationManager.IMPORTANCE_MIN;

		mChannel = new NotificationChannel(channelId, channelName, importance);
		mChannel.setLightColor(Color.BLUE);
		mChannel.setImportance(importance);
		mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

		NotificationManager mNotificationManager =
						(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.createNotificationChannel(mChannel);

		return channelId;
	}



	/**
	 * Logic for when the call stops. Whether this is from an active call
	 * or from a dismissed ringing call, the ringing animation is closed
	 * and the after call screen is shown.
	 */
	private void onCallIdle() {
		Log.d(TAG, "onCallStateChanged: CALL_STATE_IDLE");
		if(inCall){
			Log.d(TAG, "call stopped");
			inCall = false;
			closeRingingAnimation();
			showAfterCallScreen();
		}
		// For example, RINGING then IDLE without answering reaches here with only isRinging set.
		// RINGING, OFFHOOK, IDLE instead reaches the inCall branch, because OFFHOOK cleared
		// isRinging.
		if(isRinging) {
			Log.d(TAG, "call dismissed");
			isRinging = false;
			closeRingingAnimation();
			showAfterCallScreen();
		}
	}

	private void onCallOffhook() {
		// Repeated OFFHOOK events are ignored. An outgoing call goes IDLE to OFFHOOK directly, so
		// it too sets inCall and later shows the after-call screen.
		if(inCall) return;
		Log.d(TAG, "onCallStateChanged: CALL_STATE_OFFHOOK");
		isRinging = false;
		inCall = true;
		closeRingingAnimation();
	}

	private void onCallRinging() {
		Log.d(TAG, "onCallStateChanged: CALL_STATE_RINGING");
		// Duplicate RINGING callbacks for the same call are ignored until IDLE or OFFHOOK clears
		// the flag.
		if(isRinging) return;
		Log.d(TAG, "onCallStateChanged: CALL_STATE_RINGING");
		// If is in call, don't display screen
		AudioManager manager = (AudioManager) getApplicationContext()
						.getSystemService(Context.AUDIO_SERVICE);
		// A second call ringing during an active call leaves the mode at MODE_IN_CALL, so no
		// overlay is drawn and isRinging stays false.
		if (manager.getMode() == AudioManager.MODE_IN_CALL) {
			return;
		}

		showRingingAnimation();
		// Set even when showRingingAnimation skips for missing permission or a disabled setting,
		// so IDLE still runs the close and after-call steps.
		isRinging = true;
	}

	public static void restartPhoneListener(Context context){
		startServiceWithAction(context, ACTION_RESTART_PHONE_LISTENER);
	}
	public static void startPhoneListener(Context context) {
		startServiceWithAction(context, ACTION_START_PHONE_LISTENER);
	}

	public static void start(Context context) {
		startPhoneListener(context);
	}

	/**
	 * On Android 8 and above startForegroundService requires the service to call startForeground
	 * promptly, which onCreate does.
	 */
	public static void startServiceWithAction(Context context, String action) {
		Intent intent = new Intent(context, PhoneCallService.class);
		if(StringUtils.isNotEmpty(action)) {
			intent.setAction(action);
		}
		ContextCompat.startForegroundService(context, intent);
	}

	/**
	 * Has an effect only while the service is running with its receiver registered.
	 */
	public static void stopPhoneListener(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_DISABLE_PHONE_LISTENER));
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void showAfterCallScreen() {
		Context context = getApplicationContext();


		boolean hasPermissions;

		// Before Android 6 the overlay permission is granted at install time. The short-circuit
		// also avoids calling canDrawOverlays where it does not exist.
		hasPermissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);

		boolean enableCallerAnimation = CallScreenSettings.isCallScreenEnabled(context);

		boolean showCallEndDialog = enableCallerAnimation && hasPermissions;
		boolean callEndDialogEnabled = CallScreenSettings.isAfterCallEnabled(context);
		Intent newIntent = null;
		// Because shouldShowPromoDialog returns false, the result depends only on
		// callEndDialogEnabled: CallEndDialog opens when after-call is enabled, otherwise no
		// activity starts.
		if(!showCallEndDialog && shouldShowPromoDialog()){
			newIntent = new Intent(getApplicationContext(), CallAnimationPromoDialog.class);
			newIntent.putExtra(EXTRA_CONTINUE_TO_CALL_END_DIALOG, true);
			newIntent.putExtra(EXTRA_SOURCE, EventsConstants.OpenLocation.AFTER_CALL);

		}else if(callEndDialogEnabled) {
			newIntent = new Intent(getApplicationContext(), CallEndDialog.class);
		}
		if(newIntent != null) {
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context
			// rather than from an activity.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getApplicationContext().startActivity(newIntent);
		}

	}


	private void showRingingAnimation() {

		boolean canDrawOverlays = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canDrawOverlays = Settings.canDrawOverlays(getApplicationContext());
		}
		if (!canDrawOverlays) {
			Log.d(TAG, "showRingingAnimation - Missing draw overlays permission. Skipping.");
			return;
		}

		if(!CallScreenSettings.isCallScreenEnabled(getApplicationContext())){
			Log.d(TAG, "showRingingAnimation - Call screen animation disabled. Skipping.");
			return;
		}
		// The theme helper is notified only when start reports that the overlay was actually
		// shown.
		if(ringingAnimation.start()){
			themeHelper.onRingingAnimationShown();
		}
	}


	private boolean shouldShowPromoDialog() {
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String channelId = createChannel();
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
			notificationBuilder.setSmallIcon(R.drawable.ic_stat_default);
			notificationBuilder.setContentTitle(getString(R.string.app_name));
			notificationBuilder.setContentText(getString(R.string.caller_themes_caller_animations));
			// Only on Android 8 and above is the service put in the foreground; below that it runs
			// as a started background service.
			startForeground(1337/*id*/, notificationBuilder.build());
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_DISABLE_PHONE_LISTENER);
		LocalBroadcastManager.getInstance(getApplicationContext())
						.registerReceiver(disableListenerReceiver, filter);

		themeHelper = new ColorThemeHelper(getApplicationContext());
		// Both the overlay and the theme helper are created here, so every call-state handler
		// depends on onCreate having completed first.
		ringingAnimation = new RingingAnimation((WindowManager)getSystemService(WINDOW_SERVICE), (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), AppDiskManagerBase.getAppsDir(this,""));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the registration in onCreate.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(disableListenerReceiver);
		ringingAnimation.release();
		if (themeDownload != null) {
			themeDownload.dispose();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand - service started");

		// Only the first start registers a listener. If listen throws, the exception is logged but
		// the field stays non-null, so later plain starts do not retry; only the restart action
		// registers again.
		if(phoneStateListener == null) {
			TelephonyManager tm = (TelephonyManager) getApplicationContext()
							.getSystemService(TELEPHONY_SERVICE);
			phoneStateListener = new CallStateListener();
			try {
				tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			} catch (Exception e) {
				Log.e(TAG, "onStartCommand", e );
				ErrorLogger.logException( e);
			}
		}

		// START_STICKY lets the system recreate the service with a null intent, which then only
		// ensures the listener is registered.
		if(intent != null) {
			String action = intent.getAction();
			if(StringUtils.isNotEmpty(action)) {
				switch (action) {
					// The old listener is unregistered with LISTEN_NONE before a fresh one is
					// registered, so call events are not delivered twice.
					case ACTION_RESTART_PHONE_LISTENER:
						TelephonyManager tm = (TelephonyManager) getApplicationContext()
										.getSystemService(TELEPHONY_SERVICE);
						if(phoneStateListener != null) {
							tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
						}
						phoneStateListener = new CallStateListener();
						tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
						break;
					case ACTION_START_PHONE_LISTENER:
					// Both actions reload the theme, but only while the call screen setting is
					// enabled.
					case ACTION_RING_ANIMATION_SWITCH:
						if(CallScreenSettings.isCallScreenEnabled(getApplicationContext())){
							switchRingingAnimation();
						}
						break;
				}
			}
		}
		return START_STICKY;
	}


	private void switchRingingAnimation() {
		String theme =CallScreenSettings.getThemeName(getApplicationContext());
		// An already downloaded theme loads immediately. Otherwise the download is subscribed, the
		// theme loads when the result reports completion, and themeDownload keeps the latest
		// subscription so onDestroy can dispose it.
		if(AnimationDownloader.isDownloaded(getApplicationContext(), theme)){
			ringingAnimation.loadTheme(getResources(), theme);
		}else{
			themeDownload = AnimationDownloader.download(getApplicationContext(), theme)
					.subscribe(res -> {
						if (res.isComplete()) {
							ringingAnimation.loadTheme(getResources(), theme);
						} else if (res.isError()) {
							Log.w(TAG, "switchRingingAnimation - Error downloading "+theme);
						}
					}, e -> Log.e(TAG, "switchRingingAnimation", e));
		}

	}
}
