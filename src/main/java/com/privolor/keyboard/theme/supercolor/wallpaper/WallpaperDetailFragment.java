/*
 * Builds its view from the arguments newInstance stores: short name, video file and image. It
 * embeds an ExoPlayerFragment with the video and image under the content server's base URL. Its
 * button either posts an apply event or opens the download dialog. The ad slot is filled from a
 * view model. The button label is recomputed on resume and when a dialog-dismissed event arrives,
 * so it switches from download to apply once the package is on disk.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.squareup.otto.Subscribe;

/**
 * One live wallpaper of the gallery: its preview video, the button that applies it (downloading it
 * first when it is not on disk) and the detail ad.
 */
public class WallpaperDetailFragment extends Fragment {

    private static final String TAG = "WallpaperDetailFragment";

    private String shortName;
    private TextView downloadButton;

    public static WallpaperDetailFragment newInstance(AppAttrib app) {
        Bundle args = new Bundle();
        args.putString("shortname", app.shortname);
        // Without a preview_video name the file is the short name plus ".mp4", e.g. shortname
        // "abc" gives "abc.mp4".
        args.putString("video", app.preview_video != null ? app.preview_video : app.shortname + ".mp4");
        args.putString("image", app.preview_por);
        WallpaperDetailFragment fragment = new WallpaperDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        shortName = args.getString("shortname");
        String base = ImagePaths.getBaseUrl(getContext());
        // Added only on first creation. After recreation the child fragment manager restores the
        // player, so the restored one is kept rather than replaced by a new one.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.wallpaper_detail_video, ExoPlayerFragment.newInstance(
                            base + "videos/" + args.getString("video"), base + "images/" + args.getString("image")), "ExoPlayerFragment")
                    .commit();
        }

        downloadButton = view.findViewById(R.id.wallpaper_detail_download);
        downloadButton.setOnClickListener(v -> {
            String packageName = LiveWallpaperHelper.getPackageName(shortName);
            // When the package is on disk, the event asks for the preview screen, which
            // LiveWallpaperHelper.onApplyPackage opens instead of applying. Otherwise the download
            // dialog opens in the parent's fragment manager.
            if (LiveWallpaperHelper.isDownloaded(getContext(), shortName)) {
                EventBus.getInstance().post(OnApplyPackage.newBuilder()
                        .packageName(packageName)
                        .showPreviewScreen(true)
                        .build());
            } else {
                DownloadThemeDialogWithAd.newInstance(packageName, false).show(getParentFragmentManager(), TAG);
            }
        });

        ViewGroup adContainer = view.findViewById(R.id.wallpaper_detail_native_small);
        DetailFullscreenViewModel viewModel = ViewModelProviders.of(this).get(DetailFullscreenViewModel.class);
        viewModel.getAdLiveData().observe(getViewLifecycleOwner(), result -> {
            // An empty result leaves the current ad in place; a new one replaces whatever the
            // container held.
            if (!result.isEmpty()) {
                adContainer.removeAllViews();
                adContainer.addView(new NativeAdPresenter(getContext())
                        .createAdView(result, R.layout.admob_native_small));
            }
        });
        viewModel.refreshDetailAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
        // Refreshed on each resume because a download may have finished while the screen was away.
        downloadButton.setText(LiveWallpaperHelper.isDownloaded(getContext(), shortName)
                ? R.string.apply : R.string.download_livewallpaper);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onDownloadEvent(DialogDissmisedEvent event) {
        // Same check as onResume. The event only arrives while resumed, since the fragment
        // unregisters in onPause.
        downloadButton.setText(LiveWallpaperHelper.isDownloaded(getContext(), shortName)
                ? R.string.apply : R.string.download_livewallpaper);
    }
}
