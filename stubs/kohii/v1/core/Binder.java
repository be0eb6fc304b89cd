/*
 * Stand-in for Kohii (see kohii.v1.exoplayer.Kohii).
 */
package kohii.v1.core;

import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class Binder {

    private final Uri uri;

    public Binder(Uri uri) {
        this.uri = uri;
    }

    /**
     * Plays the video, read over HTTP, looping, for as long as the container is attached.
     */
    public void bind(ViewGroup container) {
        // Unlike Kohii, which reuses players from a pool, each bind here builds its own player,
        // released only when the container is detached from the window.
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(container.getContext(), null);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(true);
        player.prepare(new ExtractorMediaSource(uri, new DefaultHttpDataSourceFactory("kohii", null, 8000, 8000, false),
                null, null, null));
        container.addOnAttachStateChangeListener(new ViewGroup.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(android.view.View view) {
            }

            @Override
            public void onViewDetachedFromWindow(android.view.View view) {
                player.release();
                view.removeOnAttachStateChangeListener(this);
            }
        });
    }
}
