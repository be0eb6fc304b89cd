/*
 * Shows a dialog that promotes the live wallpaper app. newInstance stores a preview video URL and
 * a fallback image URL in the arguments. onViewCreated hands both to a child ExoPlayerFragment,
 * which fills the video frame. Tapping the store badge or the call-to-action logs an analytics
 * event labelled with the location the caller saved in shared preferences. It then opens the store
 * page if the app is still not installed.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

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
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.Constants;

public class DownloadLiveWallpaperCSADialog extends DialogFragment {

    private AppEventsLogger analytics;

    /**
     * Create a new dialog.
     * @param previewVideoUrl the url of the preview video to display, used by {@link ExoPlayerFragment}
     * @param fallbackImageUrl the url of the image passed to {@link ExoPlayerFragment}
     */
    public static DownloadLiveWallpaperCSADialog newInstance(String previewVideoUrl, String fallbackImageUrl) {

        // These keys are read back in onViewCreated, so the dialog must be built with newInstance.
        Bundle args = new Bundle();
        args.putString("arg_movie_url", previewVideoUrl);
        args.putString("arg_image_url", fallbackImageUrl);

        DownloadLiveWallpaperCSADialog fragment = new DownloadLiveWallpaperCSADialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void onDownloadClicked() {
        Context context = getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final Bundle bundle = new Bundle();
        bundle.putString("action", "click_get_it");
        // The label is the location the caller saved before showing the dialog, or "none" if
        // nothing was saved.
        bundle.putString("label", sp.getString("install_lw_location", "none"));
        analytics.logEvent("install_wave_lw_dialog", bundle);

        // Installation is checked again at click time, so nothing opens if the app was installed
        // after the dialog appeared.
        if (!AppUtils.isAppInstalled(context, Constants.LIVE_WALLPAPER_PACKAGE)) {
            AppUtils.openUrl(context, AppUtils.getStoreUrl(Constants.LIVE_WALLPAPER_PACKAGE, null), "Navigation");
        }
    }

    private final View.OnClickListener clickListener = v -> onDownloadClicked();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before the view exists, so the click handler always
        // finds it set.
        analytics = AppEventsLogger.newLogger(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window changes apply only when shown as a dialog; embedded use has no dialog window.
        if (getShowsDialog()) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View v = inflater.inflate(R.layout.dialog_download_csa, container, false);
        View cta = v.findViewById(R.id.dialog_download_lw_google_play_badge);
        // The store badge and the call-to-action share one listener and do the same thing.
        cta.setOnClickListener(clickListener);
        cta = v.findViewById(R.id.dialog_download_lw_cta);
        cta.setOnClickListener(clickListener);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();

        final ExoPlayerFragment exoPlayerFragment = ExoPlayerFragment.newInstance(args.getString("arg_movie_url"), args.getString("arg_image_url"));

        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.dialog_download_csa_video_frame,
                exoPlayerFragment,
                "ExoPlayerFragment");

        fragmentTransaction.commit();
    }

}
