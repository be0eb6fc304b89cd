package com.privolor.livewallpaper.helper;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The files of the effects: vfx/<kind>/<title>.zip on the content server, unpacked into
 * files/downloads/vfx/<kind>/<title>/ (vfxconfig.json and the particle files).
 */
public class VfxResourceLoader {

    /**
     * One client serves all downloads, so they share its connections.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static File getDownloadsDir(Context context) {
        return new File(context.getFilesDir(), "downloads");
    }

    /**
     * @param relativeDir vfx/<kind>/<title>
     */
    public static boolean isDownloaded(Context context, String relativeDir) {
        // The folder counts as downloaded only when vfxconfig.json is there.
        return new File(new File(getDownloadsDir(context), relativeDir), "vfxconfig.json").isFile();
    }

    /**
     * The download's states, on the main thread: running, then complete or failed.
     */
    public static Observable<AnimationHelper> download(Context context, String title, String kind) {
        // Kind "touch" and title "fire" give vfx/touch/fire, fetched as the base url plus
        // vfx/touch/fire.zip.
        String relativeDir = "vfx/" + kind + "/" + title;
        String url = ImagePaths.getBaseUrl(context) + relativeDir + ".zip";
        File target = new File(getDownloadsDir(context), relativeDir);
        return Observable.<AnimationHelper>create(emitter -> {
            // Progress is only ever 0 and then the end state, with no percentages in between.
            emitter.onNext(AnimationHelper.downloading(0));
            try {
                unzip(url, target);
                emitter.onNext(AnimationHelper.completed());
            } catch (IOException e) {
                emitter.onNext(AnimationHelper.failed());
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static void unzip(String url, File target) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // Any status outside 2xx, or a missing body, fails the download.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException(url + " answered " + response.code());
            }
            // The trailing separator makes a sibling folder such as "fire2" fail the prefix check
            // for "fire".
            String targetPath = target.getCanonicalPath() + File.separator;
            try (ZipInputStream zip = new ZipInputStream(response.body().byteStream())) {
                byte[] buffer = new byte[8192];
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    File file = new File(target, entry.getName());
                    // An entry that resolves outside the target, such as "../x", stops the whole
                    // unzip.
                    if (!file.getCanonicalPath().startsWith(targetPath)) {
                        throw new IOException("entry outside the folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // The parent folders are made here, because a zip may list files without their
                    // folder entries.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        int read;
                        // zip.read stops at the end of the current entry.
                        while ((read = zip.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            }
        }
    }
}
