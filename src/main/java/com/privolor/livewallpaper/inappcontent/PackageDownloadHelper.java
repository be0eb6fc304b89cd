package com.privolor.livewallpaper.inappcontent;

import android.util.Log;

import com.privolor.keyboard.theme.SimpleCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import core.common.callbacks.ResultCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file over HTTP for the package service.
 */
public class PackageDownloadHelper {

    private static final String TAG = "PackageDownloadHelper";
    /**
     * One client for all downloads, so they share OkHttp's connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Writes the response to outputFile. onStarted runs once the server has answered, and
     * onProgressPercent gets the percent written when the size is known. The download stops,
     * giving false, as soon as the runnable no longer runs.
     *
     * @return whether the whole file was written
     */
    public boolean downloadOkHttp(DownloadPackageService.DownloadRunnable runnable, String url, File outputFile,
                                  SimpleCallback onStarted, ResultCallback<Integer> onProgressPercent) {
        Request request = new Request.Builder().url(url).build();
        // Closing the response on every return frees its connection.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.w(TAG, url + " answered " + response.code());
                return false;
            }
            // Only a successful answer gets here, so an error answer never creates or truncates
            // outputFile.
            onStarted.callback();
            // -1 when the server sends no length; then no percent is reported.
            long total = body.contentLength();
            long written = 0;
            int lastPercent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked before each write, so a stop leaves a partial file behind and gives
                    // false.
                    if (!runnable.isRunning()) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                    written += read;
                    // In long arithmetic written * 100 can't overflow; 8192 of 20000 bytes gives
                    // 40. A percent is reported only when it changes, at most 101 times.
                    int percent = total > 0 ? (int) (written * 100 / total) : -1;
                    if (percent >= 0 && percent != lastPercent) {
                        lastPercent = percent;
                        onProgressPercent.finish(percent);
                    }
                }
            }
            // A stop after the last chunk still counts as a failure.
            return runnable.isRunning();
        } catch (IOException e) {
            Log.w(TAG, "download " + url, e);
            return false;
        }
    }
}
