/*
 * Shows the screen for setting a wallpaper: a looping video preview, or a static thumbnail where
 * video preview is not supported, plus buttons to set a static wallpaper and to apply or download
 * a paired live wallpaper. It also shows a horizontal list of more live wallpapers and a native
 * app-install ad. The config loaded in onViewCreated decides the paired short name, the video file
 * name and the gallery list. The paired name is then used to build the package name for resource
 * checks, events and the download dialog. The fragment registers on the event bus in onResume and
 * unregisters in onPause, so dialog-dismissed events refresh the apply button only while the
 * screen is active. The video shows loading overlays until its first frame renders and falls back
 * to the thumbnail on error.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.formats.NativeAd;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AppInstallAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.events.OpenMoreLiveWallpapersEvent;

import java.util.List;

public class WallpaperGalleryFragment extends BaseFragment {

  /**
   * Used both as the log tag and as the fragment tag of the download dialog.
   */
  private static final String TAG = "WallpaperGallery";

  /**
   * Starts as the default file and is replaced by the paired short name plus ".mp4" when the
   * config has a pairing.
   */
  private String videoFileName;

  /**
   * Null when the config has no pairing; the apply button then takes its no-pairing path.
   */
  private String pairedLwName;

  /**
   * Stays null when video preview is not supported, so every lifecycle use checks it first.
   */
  private VideoView videoView;

  private ImageView thumbnailImage;

  private View blackVideoOverlay;

  private View loadingView;

  /**
   * Taken from the config; the gallery list is not set up when this is null or empty.
   */
  private List<AppAttrib> wallpapers;

  private WallpaperGalleryAdapter galleryAdapter;

  private RecyclerView galleryRecyclerView;

  private TextView applyLwText;

  private ViewGroup nativeAdContainer;

  private WallpaperNativeAdViewModel nativeAdViewModel;
  private NativeAdPresenter nativeAdFactory;

  private AppEventsLogger analyticsLogger;

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_wallpaper_gallery;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not called.
    setHasOptionsMenu(true);

    analyticsLogger = AppEventsLogger.newLogger(getContext());
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflate the menu; this adds items to the action bar if it is present.
    inflater.inflate(R.menu.wallpapers_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Subscribe
  public void onDownloadEvent(DialogDissmisedEvent event) {
    // check if it is the same
    if (event != null && !StringUtils.isEmpty(event.packageName)) {
      // Refreshes the label only when the dismissed dialog's package short name equals the paired
      // name.
      if (AppUtils.getShortName(event.packageName)
              .equals(pairedLwName)) {
        updateApplyButton();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_more:
        // Stores where the install flow was started from in the default preferences, then logs the
        // event and asks for the more-wallpapers screen.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putString("install_lw_location", "set_wallpaper")
                .apply();
        Bundle params = new Bundle();
        params.putString("action", "Show");
        params.putString("label", "set_wallpaper");

        analyticsLogger.logEvent("install_wave_lw_dialog", params);
        openMoreLiveWallpapers();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Paired with the register call in onResume, so bus events reach this fragment only while it
    // is resumed.
    EventBus.unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    Log.d(TAG, "onResume");

    EventBus.register(this);

    // Restarts playback only when it has stopped, and shows the loading overlays again until the
    // prepared listener sees the first frame render.
    if (videoView != null) {
      showVideo();
      if (!videoView.isPlaying()) {
        showLoadingViews();
        videoView.start();
      }
    }

    // The paired resources may have been downloaded while the fragment was paused, so the label is
    // recomputed.
    updateApplyButton();
  }

  @Override
  public void onStop() {
    super.onStop();
    if (videoView != null) {
      // Playback is paused when the fragment stops and started again in onResume.
      videoView.pause();
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    nativeAdContainer = (ViewGroup) view.findViewById(R.id.native_ad_container);

    // setup default values
    videoFileName = "defaultlivewallpaper.mp4";

    // Config values override the defaults; an empty config keeps the default video and leaves the
    // gallery list unset.
    ConfigResponse response = ConfigResponse.load(getActivity());
    if (!response.isEmpty()) {
      if (response.hasPairedLW()) {
        pairedLwName = response.pairedLW.shortname;
        videoFileName = response.pairedLW.shortname + ".mp4";
      }

      if (response.hasMoreLivewallpapers()) {
        wallpapers = response.more_lw;
      }
    }

    if (AppUtils.isVideoPreviewSupported(getActivity())) {
      setUpVideoView(view);
    } else {
      ImageView imgWallpaperThumb = (ImageView) view.findViewById(R.id.imgWallpaperThumb);
      imgWallpaperThumb.setVisibility(View.VISIBLE);
      RelativeLayout relativeLayout = (RelativeLayout) imgWallpaperThumb.getParent();
      relativeLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    Button applySwButton = (Button) view.findViewById(R.id.fragment_wallpaper_apply_sw);
    applySwButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Bundle params = new Bundle();
        params.putString("option", "final");
        analyticsLogger.logEvent("click_set_static_wallpaper", params);

        Main.shareWallpaper(getContext());
      }
    });

    // displays status of download or open of app
    applyLwText = (TextView) view.findViewById(R.id.fragment_wallpaper_apply_lw);
    applyLwText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // No pairing: open the default live wallpaper if its package is installed, else show more
        // wallpapers. With a pairing: apply it if its resources are on disk, else show the
        // download dialog.
        if (StringUtils.isEmpty(pairedLwName)) {
          if (Main.isPackageInstalled(getContext(), Constants.LIVE_WALLPAPER_PACKAGE)) {
            Bundle params = new Bundle();
            params.putString("label", "apply_default_lw_no_pairing");
            analyticsLogger.logEvent("buttonClick", params);

            Main.openPairedLiveWallpaper(getContext());
          } else {
            openMoreLiveWallpapers();
          }
        } else {
          // The package name is the fixed prefix plus the short name; for example, short name
          // "waves" gives "com.privolor.livewallpaper.waves".
          String packageName = "com.privolor.livewallpaper." + pairedLwName;
          String appName = pairedLwName;
          if (AppDiskManager.appResourcesExist(getContext(), packageName, appName)) {
            Log.d(TAG, "resources for " + appName + " already exist. Skipping.");

            Bundle params = new Bundle();
            params.putString("label", "apply_default_lw");
            analyticsLogger.logEvent("buttonClick", params);

            EventBus.getInstance()
                    .post(new OnApplyPackage(packageName));
          } else {
            Bundle params = new Bundle();
            params.putString("label", "download_default_lw");
            analyticsLogger.logEvent("buttonClick", params);

            DownloadThemeDialogWithAd.newInstance(packageName, false)
                    .show(getFragmentManager(), TAG);
          }
        }
      }
    });

    setupGalleryList(view);

    Bundle params = new Bundle();
    params.putString("Screen", "set_wallpaper");
    analyticsLogger.logEvent("Show_Screen", params);

    if (getActivity() != null) {
      // The ViewModel is scoped to the activity, so the ad result is shared with the activity and
      // outlives this fragment's view.
      nativeAdViewModel = ViewModelProviders.of(getActivity())
              .get(WallpaperNativeAdViewModel.class);
      nativeAdViewModel.getAdLiveData()
              .observe(this, nativeAdObserver);
    }

    // LiveData delivers to this observer only once the fragment is started, which is after this
    // method returns, so the presenter exists before displayNativeAd runs.
    nativeAdFactory = new NativeAdPresenter(getContext());
  }

  private final Observer<AdResult> nativeAdObserver = new Observer<AdResult>() {
    @Override
    public void onChanged(AdResult adResult) {
      displayNativeAd(adResult);
    }
  };

  /**
   * Shows "apply" when the paired resources are on disk and the download label otherwise.
   */
  private void updateApplyButton() {
    int title;
    String packageName = "com.privolor.livewallpaper." + pairedLwName;
    if (AppDiskManager.appResourcesExist(getContext(), packageName, pairedLwName)) {
      title = R.string.apply;
    } else {
      title = R.string.download_livewallpaper;
    }
    applyLwText.setText(title);
  }

  private void setUpVideoView(View view) {

    videoView = (VideoView) view.findViewById(R.id.keyboardVV);
    blackVideoOverlay = view.findViewById(R.id.step_2_hide_black_video);
    thumbnailImage = (ImageView) view.findViewById(R.id.imgWallpaperThumb);
    loadingView = view.findViewById(R.id.loadingVideoView);

    // set height of videoview
    float desiredVideoHeight = getResources().getDimension(R.dimen.lw_video_player_height);
    // Worked example: a 300.4 px dimension rounds to a height of 300, and 300 / 0.822 ≈ 364.96
    // gives a width of 365.
    float height = Math.round(desiredVideoHeight);
    // video aspect ratio
    float width = (height / 0.822f);
    int widthInt = Math.round(width);
    Log.d(TAG, "setUpVideoView - desiredVideoHeight " + desiredVideoHeight + " computedWidth " + width + " width " + widthInt + " height " + height);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthInt, (int) height);
    // The computed size replaces the layout's own size, and the video is centred in its
    // RelativeLayout parent.
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    videoView.setLayoutParams(params);

    Uri uri = getVideoUri();
    Log.d(TAG, "uri - " + uri);

    videoView.setVideoURI(uri);
    // Keeps the video surface below the window, so the loading and black overlays can draw over
    // it.
    videoView.setZOrderOnTop(false);
    showVideo();

    videoView.setOnPreparedListener(onPreparedListener);

    // On a playback error the video is hidden and the thumbnail shown; returning true marks the
    // error as handled, so VideoView does not show its own error dialog.
    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d(TAG, "what: " + what + " extra: " + extra);
        hideVideo();
        hideLoadingViews();
        showThumbnail();
        return true;
      }
    });

    // The thumbnail stays hidden and the loading overlays stay shown until onInfo reports that
    // rendering has started, or until an error occurs.
    hideThumbnail();
    showLoadingViews();
  }

  private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(MediaPlayer mp) {
      Log.d(TAG, "onPrepared");

      // The preview repeats indefinitely, so onInfo's render-start case is the only place that
      // removes the loading overlays during normal playback.
      mp.setLooping(true);
      mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
          Log.d(WallpaperGalleryFragment.TAG, "onInfo what " + what + " extra " + extra);
          // Returns true only for the first-frame event; all other info codes are left unhandled.
          if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
            // hide indefinite progress
            hideLoadingViews();
            hideThumbnail();
            return true;
          }
          return false;
        }
      });
    }
  };

  /**
   * The null checks are needed because these views are bound only when video preview is supported.
   */
  private void showLoadingViews() {
    if (loadingView != null) {
      loadingView.setVisibility(View.VISIBLE);
    }
    if (blackVideoOverlay != null) {
      blackVideoOverlay.setVisibility(View.VISIBLE);
    }
  }

  private void hideLoadingViews() {
    if (loadingView != null) {
      loadingView.setVisibility(View.GONE);
    }
    if (blackVideoOverlay != null) {
      blackVideoOverlay.setVisibility(View.GONE);
    }
  }

  private void showVideo() {
    if (videoView == null) return;

    videoView.setVisibility(View.VISIBLE);
  }

  private void hideVideo() {
    if (videoView == null) return;

    videoView.setVisibility(View.GONE);
  }

  private void showThumbnail() {
    if (thumbnailImage != null) {
      thumbnailImage.setVisibility(View.VISIBLE);
    }
  }

  private void hideThumbnail() {
    if (thumbnailImage != null) {
      thumbnailImage.setVisibility(View.GONE);
    }
  }

  private Uri getVideoUri() {
    // The URI is the base URL from ImagePaths, then "videos/", then the chosen file name.
    return Uri.parse(ImagePaths.getBaseUrl(getContext()) + "videos/" + videoFileName);
  }

  private void openMoreLiveWallpapers() {
    EventBus.getInstance()
            .post(new OpenMoreLiveWallpapersEvent());
  }

  private void setupGalleryList(View view) {

    // With no wallpapers the list gets no adapter or layout manager.
    if (wallpapers == null || wallpapers.isEmpty()) {
      Log.d(TAG, "setupThemesList - missing more wallpapers. Skipping.");
      return;
    }

    galleryRecyclerView = (RecyclerView) view.findViewById(R.id.wallpaper_gallery_list);
    galleryRecyclerView.setHasFixedSize(true);

    LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    galleryRecyclerView.setLayoutManager(llm);

    galleryAdapter = new WallpaperGalleryAdapter(wallpapers);
    galleryAdapter.setOnItemClickListener(onItemClickListener);
    galleryRecyclerView.setAdapter(galleryAdapter);
  }

  /**
   * Opens the detail screen of the clicked wallpaper.
   */
  private final WallpaperGalleryAdapter.OnItemClickListener onItemClickListener = new WallpaperGalleryAdapter.OnItemClickListener() {
    @Override
    public void onItemClick(View view, int position) {
      Log.d(TAG, "onItemClick - position " + position);

      // The position indexes the same list given to the adapter; the detail screen replaces the
      // content and goes on the back stack, so back returns here.
      WallpaperDetailFragment fragment = WallpaperDetailFragment.newInstance(wallpapers.get(position));
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      transaction.replace(R.id.activity_simple_content, fragment);
      transaction.addToBackStack(null);
      transaction.commit();
    }
  };

  private void displayNativeAd(AdResult adResult) {
    Log.d(TAG, "displayNative");

    // Error results show nothing and leave any ad already in the container in place.
    if (adResult.isError()) {
      Log.d(TAG, "displayNative - error. Skipping.");
      return;
    }

    // Only app-install ads are displayed; nothing is shown for content ads.
    if (!adResult.isEmpty()) {
      if (adResult.isAppInstallAd()) {
        displayAdView(((AppInstallAdResult) adResult).appInstallAd);
      }
    }
  }

  private void displayAdView(NativeAd nativeAd) {
    Log.d(TAG, "displayAd");

    View adView = nativeAdFactory.inflateAdView(nativeAd, R.layout.admob_wallpaper_native_content, R.layout.admob_wallpaper_native_app_install);

    // Old ad views are removed first, so the container holds only the newest ad.
    nativeAdContainer.removeAllViews();
    nativeAdContainer.addView(adView);
  }

}
