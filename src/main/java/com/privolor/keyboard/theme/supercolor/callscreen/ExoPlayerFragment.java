/*
 * Plays a looping video from a URL inside this fragment. If there is no video URL, no network, a
 * player error, or no first frame within eight seconds, it shows a preview image instead. The
 * factory methods store the arguments, onCreate reads them and onCreateView finds the views. The
 * player is created and released in onStart/onStop on API levels above 23 and in onResume/onPause
 * otherwise. The preview comes either from a URL loaded with Picasso or from a drawable resource
 * named by the same string. Rendered-frame and preview-image states go to a replay subject, so
 * subscribers receive them on the main thread even if they subscribe late.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.ConnectionUtils;
import com.privolor.keyboard.theme.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

public class ExoPlayerFragment extends Fragment {

	private static final String TAG = "ExoPlayerFragment";

	private static final String ARG_VIDEO_URL = "arg_video_url";
	private static final String ARG_PREVIEW_IMAGE_URL = "arg_preview_image_url";
	private static final String ARG_VIDEO_ASPECT_RATIO = "arg_video_aspect_ratio";
	private static final String ARG_VIDEO_RESIZE_MODE = "arg_video_resize_mode";
	/**
	 * Delay after each prepare before the pending runnable checks for a rendered frame and may
	 * switch to the preview image.
	 */
	private static final long FALL_BACK_TO_IMAGE_TIMEOUT_MILLIS = 8000L;

	/**
	 * Static, so every instance shares one meter; it feeds both the adaptive track selection and
	 * the data source factory.
	 */
	private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

	private String videoUrl;
	private String previewImageUrl;

	private SimpleExoPlayerView playerView;
	private ImageView previewImageView;
	private AspectRatioFrameLayout contentFrame;
	private FrameLayout containerFrame;
	private View shutterView;

	private SimpleExoPlayer player;

	/**
	 * Width divided by height; applyAspectRatio divides the container width by this to get the
	 * player height.
	 */
	private float aspectRatio = 1.3709677f;
	private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH;
	/**
	 * Reset to false before each prepare and set true by the video listener; the fallback runnable
	 * reads it to decide whether to act.
	 */
	private boolean renderedFirstFrame;
	/**
	 * Kept so the next scheduling can remove the still-pending runnable before posting a new one.
	 */
	private Runnable fallbackToImage;

	public enum State {
		LOADING, RENDERED_FIRST_FRAME, PREVIEW_IMAGE
	}
	/**
	 * Created lazily by getStateSubject; all reads and writes go through that method.
	 */
	private Subject<State> stateSubject;

	public ExoPlayerFragment() {
	}

	public static ExoPlayerFragment newInstance(String videoUrl, String previewImageUrl) {
		ExoPlayerFragment fragment = new ExoPlayerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_VIDEO_URL, videoUrl);
		args.putString(ARG_PREVIEW_IMAGE_URL, previewImageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The ratio is stored only if positive and the mode only if above -1, so passing 0 and -1
	 * keeps the field defaults 1.3709677 and fixed width.
	 */
	public static ExoPlayerFragment newInstanceWithAspectRatio(String videoUrl, String previewImageUrl,
	                                                           float aspectRatio, int resizeMode) {
		ExoPlayerFragment fragment = new ExoPlayerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_VIDEO_URL, videoUrl);
		args.putString(ARG_PREVIEW_IMAGE_URL, previewImageUrl);
		if (aspectRatio > 0) {
			args.putFloat(ARG_VIDEO_ASPECT_RATIO, aspectRatio);
		}
		if (resizeMode > -1) {
			args.putInt(ARG_VIDEO_RESIZE_MODE, resizeMode);
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Without arguments, every field keeps its initial value and the URLs stay unset.
		if (arguments == null) {
			Log.w(TAG, "onCreate - No arguments for video player");
			return;
		}
		// A missing key yields an empty string, which later routes to the preview image path.
		videoUrl = arguments.getString(ARG_VIDEO_URL, "");
		previewImageUrl = arguments.getString(ARG_PREVIEW_IMAGE_URL, "");

		if (arguments.containsKey(ARG_VIDEO_ASPECT_RATIO)) {
			aspectRatio = arguments.getFloat(ARG_VIDEO_ASPECT_RATIO);
		}
		if (arguments.containsKey(ARG_VIDEO_RESIZE_MODE)) {
			resizeMode = arguments.getInt(ARG_VIDEO_RESIZE_MODE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_exo_player, container, false);
		containerFrame = root.findViewById(R.id.fragment_exo_player_frame);
		playerView = root.findViewById(R.id.fragment_exo_player_view);
		// These three views are looked up inside the player view, so its layout must supply these
		// ids.
		previewImageView = playerView.findViewById(R.id.exo_image_preview);
		contentFrame = playerView.findViewById(R.id.exo_content_frame);
		shutterView = playerView.findViewById(R.id.exo_shutter);
		return root;
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
		// On API 23 and below the player lives from onResume to onPause; above 23 it lives from
		// onStart to onStop.
		if (Util.SDK_INT <= 23) {
			releaseExoPlayer();
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		// Above 23, onStart has normally created the player already, so this branch then runs only
		// if no player exists.
		if (Util.SDK_INT <= 23 || player == null) {
			initializeExoPlayer();
		}
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart()");
		super.onStart();
		if (Util.SDK_INT > 23) {
			initializeExoPlayer();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");
		if (Util.SDK_INT > 23) {
			releaseExoPlayer();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// In fixed-width mode the height depends on the measured width, so sizing waits for a
		// layout pass with nonzero width and then removes its listener so it runs once.
		if (isFixedWidthResizeMode()) {
			final View frameView = containerFrame;
			containerFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (containerFrame.getWidth() > 0) {
						frameView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						applyAspectRatio();
					}
				}
			});
		} else {
			// Set the desired resize mode.
			contentFrame.setResizeMode(resizeMode);
		}
	}

	private void initializeExoPlayer() {
		Log.d(TAG, "initializeExoPlayer");

		final FragmentActivity activity = getActivity();

		// An existing player is reused and only the media source is prepared again.
		boolean needNewPlayer = player == null;
		if (needNewPlayer) {
			// Prepare the player.
			AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
					new AdaptiveTrackSelection.Factory(bandwidthMeter);
			DefaultTrackSelector trackSelector =
					new DefaultTrackSelector(videoTrackSelectionFactory);
			player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector);

			playerView.setPlayer(player);
			playerView.setUseController(false);
			// Loops the single clip endlessly.
			player.setRepeatMode(Player.REPEAT_MODE_ALL);
			player.addListener(playerEventListener);

			player.addVideoListener(videoListener);

			setPlayWhenReady(true);
		}

		// An empty URL or no connection goes straight to the preview image, with no prepare and no
		// fallback timer.
		if (StringUtils.isEmpty(getVideoUrl())) {
			loadPreviewImage();
			return;
		}

		boolean isNetworkAvailable = ConnectionUtils.isConnected(activity);
		if (!isNetworkAvailable) {
			loadPreviewImage();
			return;
		}

		contentFrame.setVisibility(View.VISIBLE);
		// Prepare ExoPlayer
		DefaultExtractorsFactory extractorsFactory =
				new DefaultExtractorsFactory();
		DataSource.Factory dataSourceFactory = buildDataSourceFactory(true);

		// The two nulls are the optional event handler and listener for the media source.
		ExtractorMediaSource mediaSource = new ExtractorMediaSource(
				Uri.parse(getVideoUrl()), dataSourceFactory, extractorsFactory, null, null);

		// A new stream has no frame yet, so the fallback timer below waits for this one.
		renderedFirstFrame = false;
		player.prepare(mediaSource);

		// The shutter acts as the loading cover until playback is ready.
		showLoadingProgress(true);
		// Each call schedules a new timer in place of the last one; a timer that finds the first
		// frame already rendered does nothing.
		scheduleFallbackToImage();
	}

	private Subject<State> getStateSubject() {
		if (stateSubject == null) {
			// Serialized so that onNext calls from different threads are delivered one at a time;
			// replay makes every earlier state reach new subscribers.
			stateSubject = ReplaySubject.<State>create().toSerialized();
		}
		return stateSubject;
	}

	public Observable<State> getStateObservable() {
		return getStateSubject().observeOn(AndroidSchedulers.mainThread());
	}

	private void publishState(State state) {
		getStateSubject().onNext(state);
	}

	private void scheduleFallbackToImage() {
		// Removing the old runnable leaves at most one pending fallback per fragment.
		playerView.removeCallbacks(fallbackToImage);
		Runnable runnable = () -> {
			if (renderedFirstFrame) {
				Log.d(TAG, "fallbackToImageAfterTimeout - Video started. Skipping.");
				return;
			}
			// When the fragment is not resumed, the timer does nothing and playback is left as it
			// is.
			if (ExoPlayerFragment.this.isResumed()) {
				player.stop();
				loadPreviewImage();
			}
		};
		fallbackToImage = runnable;
		playerView.postDelayed(runnable, FALL_BACK_TO_IMAGE_TIMEOUT_MILLIS);
	}

	/**
	 * Nulling the field makes the next initializeExoPlayer build a fresh player; if release
	 * throws, the exception is logged and the field keeps the old player.
	 */
	private void releaseExoPlayer() {
		Log.d(TAG, "releaseExoPlayer");
		if (player == null) {
			Log.d(TAG, "Player is null. Nothing to release.");
			return;
		}
		try {
			player.removeListener(playerEventListener);
			player.release();
			player = null;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Does nothing when no player exists.
	 */
	private void setPlayWhenReady(boolean playWhenReady) {
		if (player != null) {
			player.setPlayWhenReady(playWhenReady);
		}
	}

	/**
	 * Only state changes and errors drive behaviour; the other callbacks only log or do nothing.
	 */
	private final Player.EventListener playerEventListener = new Player.EventListener() {

		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelections) {

		}

		@Override
		public void onPositionDiscontinuity(int reason) {

		}

		@Override
		public void onSeekProcessed() {

		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			Log.d(TAG, "onPlayerStateChanged playWhenReady " + playWhenReady + " playbackState " + playbackState);
			boolean isReady = playbackState == Player.STATE_READY;
			// The shutter stays visible unless play is requested and the state is READY; for
			// example, buffering with playWhenReady true still shows it.
			showLoadingProgress(!playWhenReady || !isReady);

		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {
			Log.e(TAG, "onPlayerError ", error);
			// Posted to the view's queue so the image switch runs on the main thread after the
			// error callback returns.
			playerView.post(ExoPlayerFragment.this::loadPreviewImage);
		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
			Log.d(TAG, "onPlaybackParametersChanged ");

		}

		@Override
		public void onRepeatModeChanged(int repeatMode) {
			Log.d(TAG, "onRepeatModeChanged " + repeatMode);

		}

		@Override
		public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

		}

		@Override
		public void onLoadingChanged(boolean isLoading) {

		}
	};

	private SimpleExoPlayer.VideoListener videoListener = new SimpleExoPlayer.VideoListener() {

		@Override
		public void onRenderedFirstFrame() {
			Log.d(TAG, "onRenderedFirstFrame");
			// Setting this makes any pending fallback runnable return without stopping playback.
			renderedFirstFrame = true;
			publishState(State.RENDERED_FIRST_FRAME);
		}

		@Override
		public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
			Log.d(TAG, "onVideoSizeChanged");
		}

	};

	private void showLoadingProgress(final boolean visible) {
		Log.d(TAG, "showLoadingProgress - " + visible);
		// Posted so callers on any thread are safe to use it; the visibility change is applied on
		// a later main-thread pass, in call order.
		shutterView.post(() -> shutterView.setVisibility(visible ? View.VISIBLE : View.GONE));
	}

	/**
	 * Returns a new DataSource factory.
	 *
	 * @param useBandwidthMeter Whether to set {@link #bandwidthMeter} as a listener to the new
	 *                          DataSource factory.
	 * @return A new DataSource factory.
	 */
	private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
		Context context = getActivity();
		String userAgent = Util.getUserAgent(getActivity(), "exoplayeragent");
		DefaultBandwidthMeter bandwidthMeterToUse = useBandwidthMeter ? bandwidthMeter : null;
		// Uses 4000 ms connect and read timeouts, and the final false disallows redirects between
		// HTTP and HTTPS.
		DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeterToUse, 4000, 4000, false);
		// The default factory wraps the HTTP factory so that non-HTTP URIs such as local files are
		// also readable.
		return new DefaultDataSourceFactory(context, bandwidthMeterToUse, dataSourceFactory);
	}

	private void applyAspectRatio() {
		int playerViewFrameWidth = containerFrame.getWidth();
		// With a width of 1080 px and the default ratio 1.3709677, 1080 / 1.3709677 ≈ 787.8,
		// truncated to a height of 787 px.
		int height = (int) (playerViewFrameWidth / aspectRatio);
		playerView.setLayoutParams(new FrameLayout.LayoutParams(playerViewFrameWidth, height));
		playerView.invalidate();
		playerView.requestLayout();
	}

	private void loadPreviewImage() {
		if (StringUtils.isEmpty(previewImageUrl)) {
			Log.d(TAG, "Preview image does not exist");
			return;
		}
		Context context = getActivity();
		if (context == null) {
			Log.d(TAG, "loadPreviewImage - null context. Skipping");
			return;
		}
		// A string that is a valid URL is fetched with Picasso; any other string is treated as a
		// drawable resource name in this package.
		if (URLUtil.isValidUrl(previewImageUrl)) {
			Picasso.get()
					.load(previewImageUrl)
					.into(previewImageView, new Callback() {
						@Override
						public void onSuccess() {
							showLoadingProgress(false);
							publishState(State.PREVIEW_IMAGE);
						}

						@Override
						public void onError(Exception e) {
							// On a failed load the shutter stays visible and no state is
							// published.
							showLoadingProgress(true);
						}
					});
		} else {
			int previewImageResourceId = context.getResources()
					.getIdentifier(previewImageUrl, "drawable", context.getPackageName());
			// getIdentifier returns 0 for an unknown name, so nothing is shown and no state is
			// published.
			if (previewImageResourceId > 0) {
				Drawable previewDrawable = ContextCompat.getDrawable(context, previewImageResourceId);
				previewImageView.setImageDrawable(previewDrawable);
				publishState(State.PREVIEW_IMAGE);
			}
		}
		// The video frame is hidden on every path that gets this far, even while Picasso is still
		// loading or when no drawable was found.
		contentFrame.setVisibility(View.INVISIBLE);
	}

	/**
	 * Chooses between sizing from the measured width and setting the resize mode directly on the
	 * content frame.
	 */
	private boolean isFixedWidthResizeMode() {
		return resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH;
	}

	private String getVideoUrl() {
		return videoUrl;
	}

}
