/*
 * Tests DownloadPackageService against a MockWebServer set as the CDN. A DownloadStateHandler for
 * the package appends each package_status it receives to statuses, so tests can check the order of
 * states and the last one. Robolectric only records service starts. startDownload therefore asks
 * LiveWallpaperDownloader for the package, takes the recorded start intent and feeds it to the
 * single service built in setUp. finished treats zip_success or download_error as the end, and
 * idleUntil pumps the main looper until one arrives.
 */
package com.privolor.livewallpaper.inappcontent;

import static com.privolor.livewallpaper.LiveWallpaperTestSupport.idleUntil;
import static com.privolor.livewallpaper.LiveWallpaperTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.supercolor.wallpaper.LiveWallpaperDownloader;
import com.privolor.keyboard.theme.supercolor.wallpaper.LiveWallpaperHelper;
import com.privolor.livewallpaper.data.AppDiskManagerBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadPackageServiceTest {

    private static final String PACKAGE = "com.privolor.livewallpaper.rock";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private final List<String> statuses = new ArrayList<>();
    /**
     * One service instance per test, so a second start reaches the same service that handles the
     * first.
     */
    private ServiceController<DownloadPackageService> service;
    private DownloadPackageService.DownloadStateHandler stateHandler;

    @Before
    public void setUp() throws Exception {
        server.start();
        ImagePaths.setCdn(app, server.url("/").toString());
        service = Robolectric.buildService(DownloadPackageService.class).create();
        // Records only the package_status string of each update for this package. It is
        // unregistered in tearDown so it stops receiving updates after the test.
        stateHandler = new DownloadPackageService.DownloadStateHandler(app, PACKAGE,
                (Bundle extras) -> statuses.add(extras.getString("package_status")));
    }

    @After
    public void tearDown() throws Exception {
        stateHandler.unregister(app);
        server.shutdown();
    }

    private void startDownload() {
        LiveWallpaperDownloader.download(app, PACKAGE);
        Intent start = shadowOf(app).getNextStartedService();
        // The intent recorded by the downloader's start call is run here with startId 1.
        service.get().onStartCommand(start, 0, 1);
    }

    private boolean finished() {
        return statuses.contains("zip_success") || statuses.contains("download_error");
    }

    @Test
    public void downloadsAndUnpacksThePackageIntoTheAppsFolder() throws Exception {
        server.enqueue(new MockResponse().setBody(zip(PACKAGE + "/wallpaper.json", "{}",
                PACKAGE + "/media/textures/sky.png", "sky")));

        startDownload();
        idleUntil(this::finished);

        assertEquals("/res/" + PACKAGE + ".zip", server.takeRequest().getPath());
        assertTrue(statuses.contains("download_started"));
        assertEquals("zip_success", statuses.get(statuses.size() - 1));
        File folder = new File(AppDiskManagerBase.getAppsDir(app, "downloadedThemes/"), PACKAGE);
        assertTrue(new File(folder, "media/textures/sky.png").isFile());
        assertTrue(LiveWallpaperHelper.isDownloaded(app, "rock"));
    }

    @Test
    public void downloadSavedForWifiStartsFromTheContentServer() throws Exception {
        server.enqueue(new MockResponse().setBody(zip(PACKAGE + "/wallpaper.json", "{}")));
        String unzipPath = AppDiskManagerBase.getAppsDir(app, "downloadedThemes/").getAbsolutePath();
        DownloadPackageService.doSavePendingWifiDownload(app, PACKAGE, unzipPath, null);
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        DownloadPackageService.doStartPending(app);
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        idleUntil(this::finished);

        // The timeout lets takeRequest fail rather than block when no request was ever made.
        assertEquals("/res/" + PACKAGE + ".zip", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertTrue(LiveWallpaperHelper.isDownloaded(app, "rock"));
    }

    @Test
    public void failedDownloadReportsAnErrorAndLeavesNoPackage() throws Exception {
        // A 404 must end on download_error and leave the package not downloaded.
        server.enqueue(new MockResponse().setResponseCode(404));

        startDownload();
        idleUntil(this::finished);

        assertEquals("download_error", statuses.get(statuses.size() - 1));
        assertFalse(LiveWallpaperHelper.isDownloaded(app, "rock"));
    }

    @Test
    public void twoStartsForOnePackageDownloadItOnce() throws Exception {
        // The first body trickles out at 64 bytes every 50 ms, so the first download is still
        // running when the second start arrives. A second response is queued in case a second
        // request is made.
        server.enqueue(new MockResponse().setBody(zip(PACKAGE + "/wallpaper.json", "{}")).throttleBody(64, 50, java.util.concurrent.TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody(zip(PACKAGE + "/wallpaper.json", "{}")));

        startDownload();
        startDownload();
        idleUntil(this::finished);
        // After the first download ends, a short wait gives any duplicate request time to reach
        // the server before the count is checked.
        Thread.sleep(200);

        assertEquals(1, server.getRequestCount());
    }
}
