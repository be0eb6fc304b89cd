package com.privolor.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;

/**
 * Zips for the content server, and waiting on the app's background work.
 */
public class LiveWallpaperTestSupport {

    /**
     * A zip of the given entries (name, content, name, content...), with no directory entries.
     */
    public static Buffer zip(String... entries) throws IOException {
        // Entries come in name, content pairs. An odd count throws when it reads the missing
        // content.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        // Read only after try-with-resources has closed the stream, so the zip's central directory
        // is written.
        return new Buffer().write(bytes.toByteArray());
    }

    /**
     * Runs the main looper, and its clock, until the condition holds, for at most five seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep plus 10 ms of looper time: 500 × 10 ms = 5 s. On
        // timeout it returns without failing.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
