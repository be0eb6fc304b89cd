/*
 * Stand-in for ExoPlayer 2 (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * HTTP(S) sources go to the base factory; local ones (file, content, resource) to the content
 * resolver.
 */
public class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseFactory) {
        this.context = context.getApplicationContext();
        this.baseFactory = baseFactory;
    }

    @Override
    public DataSource createDataSource() {
        DataSource base = baseFactory.createDataSource();
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return base.open(uri);
                }
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                return in;
            }

            @Override
            public void close() throws IOException {
                base.close();
            }
        };
    }
}
