/*
 * Fetches a theme's fixed set of animation frames over HTTP with OkHttp and stores them in the
 * theme's folder. The static download builds a cold stream that does the work on the IO scheduler
 * and emits progress, then a completed or failed state, on the main thread; the instance methods
 * subscribe to it, keep the one Disposable, and cancel it before a new download or on release.
 * isDownloaded treats a theme as present only when every frame file exists.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.util.Log;

import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.helper.AnimationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the frames of a call-screen animation (frame_0.png ... frame_47.png) from the content
 * server's callerthemes/<theme>/ into the apps folder's callerThemes/<theme>/.
 */
public class AnimationDownloader {

    private static final String TAG = "AnimationDownloader";
    /**
     * Progress per frame is (i + 1) * 100 / 48 in integer math: frame 0 gives 2, frame 23 gives
     * 50, frame 47 gives 100.
     */
    static final int FRAME_COUNT = 48;

    /**
     * One client for all downloads, so its connection pool and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;
    /**
     * The running download of this instance, or null when none runs.
     */
    private Disposable disposable;

    public AnimationDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    private static File getFrame(File dir, int index) {
        return new File(dir, "frame_" + index + ".png");
    }

    public static boolean isDownloaded(Context context, String theme) {
        File dir = AppDiskManagerBase.getAppsDir(context, "callerThemes/" + theme);
        for (int i = 0; i < FRAME_COUNT; i++) {
            // A missing frame, or one left only as a .part file, makes the theme count as not
            // downloaded.
            if (!getFrame(dir, i).isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The download's states, on the main thread: its progress, then complete or failed. Each
     * frame is written under a temporary name first, so a frame on disk is always whole.
     */
    public static Observable<AnimationHelper> download(Context context, String theme) {
        final Context appContext = context.getApplicationContext();
        return Observable.<AnimationHelper>create(emitter -> {
            File dir = AppDiskManagerBase.getAppsDir(appContext, "callerThemes/" + theme);
            String baseUrl = ImagePaths.getBaseUrl(appContext) + "callerthemes/" + theme + "/";
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("can't create " + dir);
                }
                // Disposal is checked between frames only, so a cancel takes effect once the
                // current frame finishes.
                for (int i = 0; i < FRAME_COUNT && !emitter.isDisposed(); i++) {
                    downloadFile(baseUrl + "frame_" + i + ".png", getFrame(dir, i));
                    emitter.onNext(AnimationHelper.downloading((i + 1) * 100 / FRAME_COUNT));
                }
                emitter.onNext(AnimationHelper.completed());
            } catch (IOException e) {
                Log.w(TAG, "download " + theme, e);
                emitter.onNext(AnimationHelper.failed());
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static void downloadFile(String url, File target) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException(url + " answered " + response.code());
            }
            // A transfer that breaks off leaves only the .part file, which the next download of
            // that frame overwrites.
            File temp = new File(target.getPath() + ".part");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!temp.renameTo(target)) {
                throw new IOException("can't write " + target);
            }
        }
    }

    /**
     * Starts the download of a theme, which runs until it ends or is cancelled.
     */
    public void download(String theme) {
        // Cancels any earlier download first, so an instance runs at most one at a time.
        cancel();
        disposable = download(context, theme).subscribe(
                state -> Log.d(TAG, theme + " " + state.progress + "%"),
                e -> Log.e(TAG, "download " + theme, e));
    }

    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void release() {
        cancel();
    }
}
