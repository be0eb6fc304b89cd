/*
 * Stand-in for ExoPlayer 2 (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP sources: a response outside 2xx is an error, as in ExoPlayer.
 */
public class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;

    /**
     * The listener and allowCrossProtocolRedirects are ignored. HttpURLConnection follows only
     * same-protocol redirects, whereas ExoPlayer with that flag set also follows http-https ones.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener, int connectTimeoutMillis,
                                        int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;

            @Override
            public InputStream open(Uri uri) throws IOException {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(connectTimeoutMillis);
                connection.setReadTimeout(readTimeoutMillis);
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("Response code: " + code + " for " + uri);
                }
                return connection.getInputStream();
            }

            @Override
            public void close() {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        };
    }
}
