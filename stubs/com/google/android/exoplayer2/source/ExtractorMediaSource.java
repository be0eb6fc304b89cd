/*
 * Stand-in for ExoPlayer 2 (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

public class ExtractorMediaSource {

    public interface EventListener {
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * This stub ignores the extractors factory, event handler and listener; ExoPlayer reports its
     * load events through them.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Reads the whole source through a data source of the factory; nothing is decoded.
     */
    public void load() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try (InputStream in = dataSource.open(uri)) {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // the stand-in draws nothing
            }
        } finally {
            dataSource.close();
        }
    }
}
