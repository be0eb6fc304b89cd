/*
 * Stand-in for Kohii (see kohii.v1.exoplayer.Kohii).
 */
package kohii.v1.core;

import android.view.View;

/**
 * The screen's playback manager; the stand-in plays every bound video, so it needs to know no
 * bucket.
 */
public class Manager {

    public Manager addBucket(View view) {
        return this;
    }
}
