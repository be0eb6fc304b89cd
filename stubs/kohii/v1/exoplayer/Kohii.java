/*
 * Stand-in for Kohii (kohii.v1), which plays the videos of a list's items and is not served. It
 * is a video renderer, so the stand-in draws nothing: each bound video gets a stand-in player (see
 * SimpleExoPlayer) that reads it, then goes through its states and loops.
 */
package kohii.v1.exoplayer;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import kohii.v1.core.Binder;
import kohii.v1.core.Manager;

public class Kohii {

    private static final Kohii INSTANCE = new Kohii();

    public static Kohii get(Fragment fragment) {
        return INSTANCE;
    }

    public Manager register(Fragment fragment) {
        return new Manager();
    }

    public Binder setUp(String url) {
        return new Binder(Uri.parse(url));
    }
}
