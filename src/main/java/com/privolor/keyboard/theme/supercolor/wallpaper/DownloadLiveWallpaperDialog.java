/*
 * Shows a dialog that promotes the live wallpaper app and can play a video preview of it.
 * newInstance puts the preview flag and the video URI into the arguments. onViewCreated reads them
 * and puts an ExoPlayerFragment in a child frame. The store badge and the call-to-action button
 * share one handler: it logs an analytics event and opens the store page only when the live
 * wallpaper package is missing. The event logger is created in onCreate, so clicks depend on it
 * being set before the view exists.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.keyboard.theme.utils.AppUtils;

/**
 * Dialog prompting to install the live wallpaper app, with a video preview.
 */
public class DownloadLiveWallpaperDialog extends DialogFragment {

    /**
     * Argument keys shared by newInstance and onViewCreated; a value must be read back under the
     * same key it was stored with.
     */
    private static final String ARG_MOVIE_URI = "arg_movie_uri";

    private static final String ARG_HAS_VIDEO_PREVIEW = "arg_has_video_preview";

    private AppEventsLogger eventLogger;

    public static DownloadLiveWallpaperDialog newInstance(boolean hasVideoPreview, final String liveWallpaperVideoUri) {
        final Bundle args = new Bundle();
        args.putBoolean(ARG_HAS_VIDEO_PREVIEW, hasVideoPreview);
        args.putString(ARG_MOVIE_URI, liveWallpaperVideoUri);

        final DownloadLiveWallpaperDialog fragment = new DownloadLiveWallpaperDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * One listener instance serves both clickable views, so either tap takes the same path.
     */
    private final View.OnClickListener clickListener = v -> onGetItClick();

    private void onGetItClick() {
        final Context context = getContext();
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        final Bundle params = new Bundle();
        params.putString("action", "click_get_it");
        // The label comes from the install_lw_location preference and falls back to "none" when
        // that key has never been written.
        params.putString("label", sharedPrefs.getString("install_lw_location", "none"));

        eventLogger.logEvent("install_wave_lw_dialog", params);
        // When the package is already installed, the click is only logged and nothing opens; the
        // dialog stays shown in both cases, since nothing here dismisses it.
        if (!AppUtils.isAppInstalled(context, Constants.LIVE_WALLPAPER_PACKAGE)) {
            // Prompt user to go download app
            AppUtils.openUrl(context, AppUtils.getStoreUrl(Constants.LIVE_WALLPAPER_PACKAGE, null), "Navigation");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventLogger = AppEventsLogger.newLogger(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window changes apply only when the fragment is hosted as a dialog; in embedded use
        // there is no Dialog to change.
        if (getShowsDialog()) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final View view = inflater.inflate(R.layout.dialog_download_lw, container, false);
        view.findViewById(R.id.dialog_download_lw_google_play_badge).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_download_lw_cta).setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without video preview the video frame stays empty.
        if (!getArguments().getBoolean(ARG_HAS_VIDEO_PREVIEW)) {
            return;
        }
        final String movieUri = getArguments().getString(ARG_MOVIE_URI);
        // The still image shown before playback is a fixed default image under the remote base
        // URL, the same for every video URI.
        final String previewUri = ImagePaths.getBaseUrl(getContext()) + "images/defaultlivewallpaper.jpg";

        // Load video
        final ExoPlayerFragment videoFragment = ExoPlayerFragment.newInstance(movieUri, previewUri);
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.dialog_download_lw_video_frame, videoFragment, "ExoPlayerFragment");
        ft.commit();
    }
}
