/*
 * Stand-in for ExoPlayer 2 at the old API the app calls (2.8: ExoPlayerFactory,
 * SimpleExoPlayerView, ExtractorMediaSource), which is not served here. It is a video renderer,
 * so the stand-in draws nothing: prepare() reads the source through its data source off the main
 * thread, then goes through the player's states (buffering, then ready with a first frame
 * "rendered", then ended unless the repeat mode loops), or reports the player error when the
 * source can't be read, to the listeners on the main thread.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    public interface VideoListener {
        void onRenderedFirstFrame();

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private int state = STATE_IDLE;
    private int preparations;

    SimpleExoPlayer() {
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // Reports the state even when nothing changed; the player reports only a change.
        setState(state);
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        setState(STATE_BUFFERING);
        final int preparation = ++preparations;
        new Thread(() -> {
            IOException error = null;
            try {
                mediaSource.load();
            } catch (IOException e) {
                error = e;
            }
            final IOException failure = error;
            handler.post(() -> onLoaded(preparation, failure));
        }).start();
    }

    private void onLoaded(int preparation, IOException failure) {
        if (state != STATE_BUFFERING || preparation != preparations) return;
        if (failure != null) {
            setState(STATE_IDLE);
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerError(ExoPlaybackException.createForSource(failure));
            }
            return;
        }
        setState(STATE_READY);
        for (VideoListener listener : new ArrayList<>(videoListeners)) {
            listener.onRenderedFirstFrame();
        }
        if (repeatMode == REPEAT_MODE_OFF) {
            // Ends one main-looper turn after ready, with no playing time between, unlike a real
            // video.
            handler.post(() -> {
                if (state == STATE_READY) setState(STATE_ENDED);
            });
        }
    }

    public void stop() {
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
