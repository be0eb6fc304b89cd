/*
 * Shows a promotional notification as a dialog fragment: it reads a WaveNotification from the
 * arguments, inflates the layout variant chosen by OfferDialogLayout, loads the cover image with
 * Picasso and wires the call-to-action and close buttons. onCreateView assigns the views, then
 * calls readArguments, then setViews, which depends on both. Show, click, back and close actions
 * are reported to the Facebook app events logger through sendEvent, which catches and logs any
 * failure.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.appevents.AppEventsLogger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.theme.utils.ErrorLogger;

import java.io.Serializable;

public class WaveNotificationDialog extends DialogFragment {

	private ImageView coverImage;
	private View ctaButton;
	private ProgressBar progressBar;
	private WaveNotification notification;

	private AppEventsLogger eventsLogger;

	/**
	 * Created on first use and reused for later events.
	 */
	private AppEventsLogger getEventsLogger(Context context) {
		if (eventsLogger == null) {
			eventsLogger = AppEventsLogger.newLogger(context);
		}
		return eventsLogger;
	}

	private void sendEvent(String event, String value) {
		try {
			// Without a notification the event is logged with no parameters.
			Bundle params = (notification != null) ?
				WaveNotificationsHelper.createAnalyticsBundle(value, notification) : null;
			getEventsLogger(getActivity()).logEvent(event, params);
		} catch (Exception e) {
			Log.e("WaveNotificationDialog", "sendFbEvent", e);
			ErrorLogger.logException(e);
		}
	}

	void setViews(View parent) {
		String fullUrl = ImagePaths.getBaseUrl(getContext()) + "images/" + notification.imageFile;
		// The cover starts invisible with the progress bar showing; only a successful load swaps
		// them, so after an error the spinner stays.
		Picasso.get().load(fullUrl).into(coverImage, new Callback() {
			@Override
			public void onSuccess() {
				progressBar.setVisibility(View.GONE);
				coverImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(Exception e) {
				Log.e("WaveNotificationDialog", "setViews - onException", e);
			}
		});

		ctaButton.setOnClickListener((View v) -> {
			sendEvent("Notification_Dialog", "click_download");
			// The referrer is percent-encoded so it stays one query parameter, carrying utm_source
			// set to the keyboard package name and utm_medium set to notification.
			Uri uri = Uri.parse("market://details?id=" + notification.packageName
				+ "&referrer=utm_source%3D" + ThemeUtils.getKeyboardPackageName() + "%26utm_medium%3Dnotification");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Opens the store page as its own task, and NO_HISTORY drops it from the stack once
			// the user leaves it.
			final int flags =
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					| Intent.FLAG_ACTIVITY_NO_HISTORY;
			intent.addFlags(flags);
			// Starting fails when no app handles the URI; the failure is only logged.
			try {
				getActivity().startActivity(intent);
			} catch (Exception e) {
				Log.e("WaveNotificationDialog", "setViews - download click", e);
			}
		});

		parent.findViewById(R.id.offer_dialog_close).setOnClickListener((View v) -> {
			sendEvent("Notification_Dialog", "dismiss");
			if (getShowsDialog()) dismiss();
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Subclassed so a back press is logged as a dismiss before the default handling closes the
		// dialog.
		Dialog dialog = new Dialog(getActivity(), this.getTheme()) {
			@Override
			public void onBackPressed() {
				sendEvent("Notification_Dialog", "dismiss");
				super.onBackPressed();
			}
		};
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final int dialogLayoutId = OfferDialogLayout.fetchActiveVariant().layoutId;
		View parentView = inflater.inflate(dialogLayoutId, container, false);

		// Window features must be requested before the dialog's content is set, which happens
		// after this method returns; the transparent background leaves only the inflated layout
		// visible.
		if (getShowsDialog()) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		ctaButton = parentView.findViewById(R.id.offer_dialog_cta);
		coverImage = (ImageView) parentView.findViewById(R.id.cover);
		coverImage.setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) parentView.findViewById(R.id.progress);
		// Must run after progressBar is assigned, since it brings it to the front, and before
		// setViews, which reads the notification.
		readArguments();
		setViews(parentView);

		TextView title = (TextView) parentView.findViewById(R.id.offer_dialog_title);
		if (notification != null) title.setText(notification.getTitle());

		sendEvent("Notification_Dialog", "show");

		return parentView;
	}

	void readArguments() {
		// Anything under this key that is not a WaveNotification is ignored, leaving notification
		// unchanged.
		Serializable data = getArguments().getSerializable("extra_notification_data");
		if (data instanceof WaveNotification) {
			notification = (WaveNotification) data;
		}
		progressBar.bringToFront();
	}
}
