/*
 * Stand-in for ExoPlayer 2 (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a media source's bytes. The stand-in opens the whole stream at once.
 */
public interface DataSource {

    /**
     * @return the source's bytes; throws when the source can't be read (missing, refused, offline)
     */
    InputStream open(Uri uri) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
