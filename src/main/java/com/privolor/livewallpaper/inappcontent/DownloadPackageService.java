/*
 * Runs wallpaper package downloads in a foreground Android service. Static do* helpers send
 * command intents, onStartCommand records or starts requests, and DownloadRunnable tasks on a
 * thread pool fetch a zip, unpack it into the requested path and run an optional payload. Worker
 * threads report through ThreadStatusHandler, which runs on the main thread, updates the
 * DownloadQueue kept on disk and rebroadcasts status via DownloadStateHandler. Every queue change
 * locks on the handler, so the reads and writes of workers and the main thread don't interleave.
 * DownloadStateHandler also lets clients listen for status broadcasts and ask for a package's last
 * status, which the service's request receiver answers.
 */
package com.privolor.livewallpaper.inappcontent;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import core.common.callbacks.ResultCallback;
import core.common.utils.analytics.Analytics;
import core.common.utils.notifications.AndroidChannelCreator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.theme.SimpleCallback;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.keyboard.theme.utils.Preconditions;
import com.privolor.keyboard.theme.utils.AnimationUtils;
import com.privolor.livewallpaper.util.AppState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * service allows the downloading of wallpaper packages as long running operations
 */

public class DownloadPackageService extends Service implements IPackageDownloadHelper {
    private static final String TAG = "DownloadPackageService";
    /**
     * Action that clients broadcast to ask for a package's last status; the receiver registered in
     * onCreate answers it.
     */
    public static final String BROADCAST_ACTION_REQUEST = "DOWNLOAD.PACKAGE.SERVICE.REQUEST_STATUS.ACTION";
    /**
     * Action of each status broadcast sent by publish, publishProgress and publishLastIntent.
     */
    public static final String BROADCAST_ACTION_RESPONSE = "DOWNLOAD.PACKAGE.SERVICE.RESPONSE_STATUS.ACTION";
    /**
     * Used as the executor's maximum pool size in onCreate.
     */
    public static final int MAX_CONCURRENT_DOWNLOADS = 3;
    /**
     * Created in onCreate; its monitor is the lock for every read and write of the stored
     * DownloadQueue.
     */
    public ThreadStatusHandler handler;
    /**
     * Last submitted task per package name, used to skip duplicate starts and to cancel. Entries
     * stay after a task finishes and are replaced on the next start. It is only touched from the
     * main thread.
     */
    private HashMap<String, Future> futureHashMap = new HashMap<>();
    private ThreadPoolExecutor mExecutor;
    /**
     * Idle seconds before a worker thread exits, the core thread included, because of
     * allowCoreThreadTimeOut.
     */
    private static final int WORKER_THREAD_TIMEOUT_SECONDS = 60;
    /**
     * Time of the last check_pending run; starting at zero lets the first check through.
     */
    private long lastCheckPending;

    /**
     * Binding isn't supported; clients reach the service only through start intents and
     * broadcasts.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Answers status requests; registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver requestBroadcastReceiver;
    /**
     * Builds the notification shown while the service is in the foreground. The channel is created
     * first because the builder only refers to it by id, and on Android O and later a notification
     * needs an existing channel.
     */
    private Notification createForegroundNotification() {
        AndroidChannelCreator.createChannels(getApplicationContext());

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                AndroidChannelCreator.CHANNEL_SERVICES);

        Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(getString(R.string.services_notification_title))
                .setContentText(getString(R.string.services_notification_text)).build();
        return notification;
    }

    /**
     * On Android O and later the service must be started with startForegroundService, which
     * onStartCommand answers by calling startForeground before handling the command.
     */
    public static void doCancelDownload(Context context, String packageName) {
        Log.d(TAG, "doCancelDownload " + packageName);
        Intent newIntent = new Intent(context, DownloadPackageService.class);
        newIntent.putExtra("package_name", packageName);
        newIntent.putExtra("command", "cancel");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(newIntent);
        } else {
            context.startService(newIntent);
        }
    }

    /**
     * Records the package as pending_wifi without downloading it. No base URL extra is sent, so
     * the queue lookup resolves it to the content server's res/ folder.
     * doStartPending later picks these requests up.
     */
    public static void doSavePendingWifiDownload(Context context, String packageName, String unzipPath, String actionablePayload) {
        Log.d(TAG, "doSavePendingWifiDownload " + packageName);
        Intent newIntent = new Intent(context, DownloadPackageService.class);
        newIntent.putExtra("package_name", packageName);
        newIntent.putExtra("unzip_path", unzipPath);
        newIntent.putExtra("directory", "downloadedArchives/");
        newIntent.putExtra("command", "pending_wifi");
        newIntent.putExtra("actionable_payload", actionablePayload);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(newIntent);
        } else {
            context.startService(newIntent);
        }
    }

    /**
     * Uses downloadedArchives/ as the archive directory.
     */
    public static void doStartDownload(Context context, String packageName, String packageBaseDownloadUrl, String unzipPath, String actionablePayload) {
        doStartDownload(context, "downloadedArchives/", packageName, packageBaseDownloadUrl, unzipPath, actionablePayload);
    }

    /**
     * Sends a start command. The zip is fetched from packageBaseDownloadUrl + packageName + ".zip"
     * and unpacked into unzipPath; for example, base res/ with name rock fetches res/rock.zip.
     */
    public static void doStartDownload(Context context, String directory, String packageName, String packageBaseDownloadUrl, String unzipPath, String actionablePayload) {
        Log.d(TAG, "doStartDownload " + packageName);
        Intent newIntent = new Intent(context, DownloadPackageService.class);
        newIntent.putExtra("package_name", packageName);
        newIntent.putExtra("package_base_url", packageBaseDownloadUrl);
        newIntent.putExtra("unzip_path", unzipPath);
        newIntent.putExtra("directory", directory);
        newIntent.putExtra("command", "start");
        newIntent.putExtra("actionable_payload", actionablePayload);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(newIntent);
        } else {
            context.startService(newIntent);
        }
    }

    /**
     * Sends no extras, so onStartCommand returns once it finds no package name. The effect is the
     * foreground notification, plus onCreate resuming requests still marked downloading if the
     * service wasn't already running.
     */
    public static void doStartEmpty(Context context) {
        Log.d(TAG, "doStartEmpty ");
        Intent newIntent = new Intent(context, DownloadPackageService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(newIntent);
        } else {
            context.startService(newIntent);
        }
    }

    /**
     * Asks the service to start every request saved as pending_wifi; repeats within ten seconds of
     * the last check do nothing.
     */
    public static void doStartPending(Context context) {
        Log.d(TAG, "doStartPending ");
        Intent newIntent = new Intent(context, DownloadPackageService.class);
        newIntent.putExtra("command", "check_pending");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(newIntent);
        } else {
            context.startService(newIntent);
        }
    }

    /**
     * cancel(true) interrupts a running task, which DownloadRunnable sees through isRunning, and a
     * queued task never runs. The request is dropped from the stored queue at once, whether or not
     * a task existed.
     */
    private void executePackageCancel(String packageName) {
        if (futureHashMap.get(packageName) != null) {
            futureHashMap.get(packageName).cancel(true);
            Log.d(TAG, "task " + packageName + " canceled ");
        }
        handler.endRequest(packageName, false);
    }

    /**
     * addRequest moves an idle request to pending and returns pending; any other state is returned
     * unchanged. A new task is skipped while a task for the name is still queued or running. In
     * every other case another task is submitted.
     */
    private void executePackageStart(String packageName, String packageBaseDownloadUrl, String unzipPath, String actionablePayload) {
        DownloadQueue.DownloadRequest.State currentState = handler.addRequest(packageName, packageBaseDownloadUrl);
        Future task = futureHashMap.get(packageName);
        // A finished or cancelled Future counts as done, so a new task replaces it.
        if (task != null && !task.isDone()) {
            Log.d(TAG, "already downloading this " + packageName + " state " + currentState);
            return;
        }
        // The Future is kept so that executePackageCancel can interrupt this task.
        futureHashMap.put(packageName, mExecutor.submit(new DownloadRunnable(packageName, packageBaseDownloadUrl, unzipPath, actionablePayload)));
    }

    /**
     * Resolves both paths canonically, so .. segments and symbolic links are followed before the
     * comparison. For example, entry ../x.txt under /data/pkg resolves to /data/x.txt and is
     * rejected.
     */
    private static boolean isValidZipEntry(String name, File target) throws IOException {
        File targetFile = new File(target, name);
        String canonicalPath = targetFile.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // the entry must stay inside the target directory, not in a sibling sharing its prefix
        return (canonicalPath.equals(targetPath) || canonicalPath.startsWith(targetPath + File.separator));
    }

    /**
     * handle zip download and unzipping asynchronously
     *
     */
    public class DownloadRunnable implements Runnable {
        final String packageName;
        final String packageBaseUrl;
        final String unzipPath;
        private final String payload;
        /**
         * what is the last reported progress
         */
        private int myProgress;

        public DownloadRunnable(String packageName, String packageBaseDownloadUrl, String unzipPath, String actionablePayload) {
            this.packageName = packageName;
            this.packageBaseUrl = packageBaseDownloadUrl;
            this.unzipPath = unzipPath;
            this.payload = actionablePayload;
        }

        /**
         * Download progress is scaled into 0..90 and unpacking fills 90..100, so the reported
         * percentage keeps rising across both phases.
         */
        public final static int PROGRESS_DOWNLOAD_LIMIT = 90;

        /**
         * Extracts each entry of zipFile under basePath. It returns false on any IO error or on an
         * entry that would land outside basePath, and files written before such a failure stay on
         * disk. The callback receives the number of files written so far and is called before each
         * entry.
         */
        private boolean unpackZip(File zipFile, File basePath, ResultCallback<Integer> progressCallback) {
            InputStream is = null;
            ZipInputStream zis = null;
            try {

                // A path that exists but isn't a directory is only logged; writing the first file
                // entry under it then fails and the method returns false.
                if (!basePath.exists()) {
                    basePath.mkdirs();
                } else {
                    if (!basePath.isDirectory()) {
                        Log.d(TAG, "Output Path is not directory " + basePath);
                    }
                }

                String filename;
                is = new FileInputStream(zipFile);
                zis = new ZipInputStream(new BufferedInputStream(is));
                ZipEntry ze;
                // Entry data is copied through this 1 KB buffer.
                byte[] buffer = new byte[1024];
                int count;
                int fileCounter = 0;
                // getNextEntry moves to the next entry header, so the read loop below sees only
                // the current entry's data.
                while ((ze = zis.getNextEntry()) != null) {
                    filename = ze.getName();
                    // Need to create directories if not exists, or
                    // it will generate an Exception...
                    File fmd = new File(basePath, filename);
                    if (isValidZipEntry(filename, basePath)) {

                        if (progressCallback != null) {
                            // fileCounter / 100f * 100f gives about fileCounter again, for example
                            // 7 for seven files done; the caller maps that onto 90..100.
                            float fraction = (fileCounter / 100f);
                            int progress = (int) (fraction * 100f);
                            progressCallback.finish(progress);
                        }
                        // Directory entries only get their folder created and don't add to
                        // fileCounter.
                        if (ze.isDirectory()) {
                            fmd = new File(basePath, filename);
                            fmd.mkdirs();
                            continue;
                        }
                        // create parent dirs
                        File parentDir = fmd.getParentFile();

                        // Creates the whole chain of missing ancestors.
                        parentDir.mkdirs();

                        // An existing file at the target is overwritten, and try-with-resources
                        // closes the stream even if the copy throws.
                        try (FileOutputStream fout = new FileOutputStream(fmd)) {
                            Log.d(TAG, "unzipped " + filename);

                            // read returns -1 at the end of the current entry, not at the end of
                            // the archive.
                            while ((count = zis.read(buffer)) != -1) {
                                fout.write(buffer, 0, count);
                            }
                        }
                        zis.closeEntry();
                        fileCounter++;

                    } else {
                        // fail
                        throw new SecurityException("Archive security error");
                    }

                }

            } catch (IOException | SecurityException e) {
                // Either failure stops extraction at the current entry; the finally block still
                // closes the streams.
                Log.e(TAG, "unpackZip", e);
                return false;
            } finally {
                // Closing the ZipInputStream also closes the stream it wraps, so closing is
                // afterwards has no further effect.
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (IOException e) {
                        Log.e(TAG, "unpackZip", e);
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "unpackZip", e);
                    }
                }
            }

            return true;
        }

        /**
         * Reads the interrupt flag without clearing it; Future.cancel(true) from
         * executePackageCancel sets it on the worker thread.
         */
        public boolean isRunning() {
            Thread currentThread = Thread.currentThread();
            return !currentThread.isInterrupted();
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            Log.d(TAG, "run() " + packageBaseUrl + packageName);
            // A task interrupted before it starts posts canceled, whose handling removes the
            // stored request and publishes no_download.
            if (!isRunning()) {
                handler.sendMessageFor(ThreadStatusHandler.MESSAGE_CANCELED, packageName);
                return;
            }

            // Marks the stored request downloading and saves its unzipPath and payload, so
            // checkDownloadingRequest can resubmit it from a new service instance.
            handler.startRequest(packageName, packageBaseUrl, unzipPath, payload);


            // The archive always goes to downloadedArchives/ under the app's files directory and
            // is named after the package with a .zip suffix.
            File outputDir = new File(getFilesDir(), "downloadedArchives/");
            if (!outputDir.exists()) outputDir.mkdirs();
            File outputFile = new File(outputDir, packageName + ".zip");

            Log.d(TAG, "unzip Path " + unzipPath);
            File unzipedPath = new File(unzipPath);
            try {
                // A zip left over from an earlier run is removed before the new download.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            // The runnable itself is handed to the helper together with a start callback and a
            // progress callback, and both callbacks only post messages to the handler.
            PackageDownloadHelper helper = new PackageDownloadHelper();
            boolean result = helper.downloadOkHttp(DownloadRunnable.this, packageBaseUrl + packageName + ".zip",
                    outputFile, new SimpleCallback() {
                        @Override
                        public void callback() {
                            // Handled on the main thread, where it publishes download_started and
                            // keeps it as the package's last intent.
                            handler.sendMessageFor(ThreadStatusHandler.MESSAGE_STARTED, packageName);
                        }
                    }, new ResultCallback<Integer>() {
                        @Override
                        public void finish(Integer value) {
                            // Scales 0..100 into 0..90 and clamps it: 50 gives 0.5 * 90 = 45, and
                            // 120 is capped at 90.
                            float progressPercent = value / 100f;
                            myProgress = (int) (progressPercent * PROGRESS_DOWNLOAD_LIMIT);
                            myProgress = Math.max(0, myProgress);
                            myProgress = Math.min(myProgress, PROGRESS_DOWNLOAD_LIMIT);
                            handler.sendProgressFor(packageName, myProgress);
                        }
                    });

            Log.d(TAG, "finished downloading isRunning() " + isRunning());
            // An interrupt during the download takes the else branch and reports canceled, even if
            // the file arrived.
            if (isRunning()) {
                // The 90 is stored in the message, but handleMessage doesn't read progress for
                // these two ids.
                handler.sendMessageFor(result ? ThreadStatusHandler.MESSAGE_DL_SUCCESS : ThreadStatusHandler.MESSAGE_DL_ERROR, packageName,
                        PROGRESS_DOWNLOAD_LIMIT);
                Log.d(TAG, "sent message");

                Log.d(TAG, "unpack 2");

                // On failure, the DL_ERROR message already ends the request on the main thread, so
                // only the notification is removed here.
                if (!result) {
                    Log.d(TAG, "download failed, returning ");
                    stopForeground(true);
                    return;
                }
                // Unpacking starts only after a successful download.
                boolean mResult = unpackZip(outputFile, unzipedPath, new ResultCallback<Integer>() {
                    @Override
                    public void finish(Integer value) {
                        // Maps the file count onto 90..100: 25 files gives int(25 * 10 / 100f) =
                        // 2, reported as 92, and counts of 100 or more report 100.
                        myProgress = (int) (value * 10 / 100f);
                        myProgress = myProgress + PROGRESS_DOWNLOAD_LIMIT;
                        myProgress = Math.max(PROGRESS_DOWNLOAD_LIMIT, myProgress);
                        myProgress = Math.min(myProgress, 100);
                        handler.sendProgressFor(packageName, myProgress);
                    }
                });
                Log.d(TAG, "unpack result = " + mResult);

                // ZIP_SUCCESS and ZIP_ERROR both end the stored request when handled.
                handler.sendMessageFor(mResult ? ThreadStatusHandler.MESSAGE_ZIP_SUCCESS : ThreadStatusHandler.MESSAGE_ZIP_ERROR, packageName);
                Log.d(TAG, "payload " + payload);
                // apply actionable payload
                if (payload != null){
                    if (payload.contains("action")) {
                        ActionableStringPayload newPayload = ActionableStringPayload.get(payload);
                        newPayload.execute(DownloadPackageService.this);
                    }
                }
                // The archive is deleted once unpacked, so only the extracted files are kept.
                try {
                    outputFile.delete();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }

                // Duration in whole seconds, used only for the log.
                long duration = (System.currentTimeMillis() - startTime) / 1000L;
                Log.d(TAG, "finished in " + duration + " seconds ");


            } else {
                handler.sendMessageFor(ThreadStatusHandler.MESSAGE_CANCELED, packageName);
                Log.d(TAG, "not running " + "MESSAGE_CANCELED ");

            }
            // stopForeground(true) removes the notification and the foreground status; the service
            // itself keeps running.
            stopForeground(true);
        }
    }

    /**
     * Created in onCreate on the main thread, so the no-argument Handler constructor ties its
     * messages to the main thread. Worker threads post here rather than sending broadcasts or
     * touching the last-intent map themselves, while the queue methods below run on whichever
     * thread calls them.
     */
    public class ThreadStatusHandler extends Handler {
        /**
         * Message ids stored in msg.what and switched on in handleMessage.
         */
        public static final int MESSAGE_STARTED = 0;
        public static final int MESSAGE_PROGRESS = 1;
        public static final int MESSAGE_DL_ERROR = 2;
        public static final int MESSAGE_DL_SUCCESS = 3;
        public static final int MESSAGE_ZIP_ERROR = 4;
        public static final int MESSAGE_ZIP_SUCCESS = 5;
        public static final int MESSAGE_CANCELED = 6;

        /**
         * Sets the message to send to the service
         * @param messageID one of the predefined message id
         * @param packageName the package the message is about
         */
        public void sendMessageFor(int messageID, String packageName) {
            // Prepare the message to send to the service to change state
            Message msg = obtainMessage();
            // Save the state as an argument of the message
            msg.what = messageID;
            Bundle data = new Bundle();
            data.putString("package_name", packageName);
            msg.setData(data);
            // Send the new state to the service
            sendMessage(msg);
        }

        /**
         * Same as the two-argument form, but it also stores a progress value under
         * package_progress.
         */
        public void sendMessageFor(int status, String packageName, int progress) {
            // Prepare the message to send to the service to change state
            Message msg = obtainMessage();
            // Save the state as an argument of the message
            msg.what = status;
            Bundle data = new Bundle();
            data.putString("package_name", packageName);
            data.putInt("package_progress", progress);
            msg.setData(data);
            // Send the new state to the service
            sendMessage(msg);
        }

        /**
         * Posts MESSAGE_PROGRESS, which handleMessage forwards as a download_progress broadcast.
         */
        public void sendProgressFor(String packageName, int myProgress) {
            // Prepare the message to send to the service to change state
            Message msg = obtainMessage();
            // Save the state as an argument of the message
            msg.what = MESSAGE_PROGRESS;
            Bundle data = new Bundle();
            data.putString("package_name", packageName);
            data.putInt("package_progress", myProgress);
            msg.setData(data);
            // Send the new state to the service
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            // Retrieve the stored state as the message argument
            int newState = msg.what;
            Bundle data = msg.getData();
            String packageName = data.getString("package_name");
            switch (newState) {
                case MESSAGE_STARTED:
                    Log.d(TAG, "handle MESSAGE_STARTED");
                    DownloadStateHandler.publish(DownloadPackageService.this, packageName, "download_started");
                    break;
                // Errors remove the stored request before publishing download_error, so the queue
                // no longer holds it.
                case MESSAGE_DL_ERROR:
                    Log.d(TAG, "handle MESSAGE_DL_ERROR");
                    endRequest(packageName, false);
                    DownloadStateHandler.publish(DownloadPackageService.this, packageName, "download_error");
                    Analytics.logEvent("DownloadedWallpaper","DownloadError", packageName);
                    break;
                // Download success leaves the request stored as downloading; only the unzip result
                // ends it.
                case MESSAGE_DL_SUCCESS:
                    Log.d(TAG, "handle MESSAGE_DL_SUCCESS");
                    DownloadStateHandler.publish(DownloadPackageService.this, packageName, "download_success");
                    Analytics.logEvent("DownloadedWallpaper","DownloadFinished", packageName);
                    AppState appState = AppState.get();
                    // An extra event marks completions that happen while the app's activity isn't
                    // resumed.
                    if (appState.activityState != AppState.ActivityState.Resumed){
                        Analytics.logEvent("DownloadedWallpaper","DownloadFinishedInBackground", packageName);
                    }
                    break;
                case MESSAGE_PROGRESS:
                    final int progress = data.getInt("package_progress");
                    Log.d(TAG, "handle MESSAGE_PROGRESS:  " + progress + "%");
                    DownloadStateHandler.publishProgress(DownloadPackageService.this, packageName, progress);
                    break;
                case MESSAGE_ZIP_ERROR:
                    Log.d(TAG, "handle MESSAGE_ZIP_ERROR");
                    endRequest(packageName, false);
                    DownloadStateHandler.publish(DownloadPackageService.this, packageName, "download_error");
                    Analytics.logEvent("DownloadedWallpaper","ZipError", packageName);
                    break;
                case MESSAGE_ZIP_SUCCESS:
                    Log.d(TAG, "handle MESSAGE_ZIP_SUCCESS");
                    endRequest(packageName, true);
                    Analytics.logEvent("DownloadedWallpaper","ZipFinished", packageName);
                    AppState state = AppState.get();
                    if (state.activityState != AppState.ActivityState.Resumed){
                        Analytics.logEvent("DownloadedWallpaper","DownloadFinishedInBackground", packageName);
                    }
                    DownloadStateHandler.publish(DownloadPackageService.this, packageName, "zip_success");
                    break;
                // Publishing no_download clears the last intent, so later status requests for this
                // package get no reply.
                case MESSAGE_CANCELED:
                    Log.d(TAG, "handle MESSAGE_CANCELED");
                    endRequest(packageName, false);
                    DownloadStateHandler.publish(DownloadPackageService.this, packageName, "no_download");
                    break;
            }

        }

        /**
         * add a download request with the download status pending
         * @param packageName
         * @param packageBaseUrl
         */
        public DownloadQueue.DownloadRequest.State addRequest(String packageName, String packageBaseUrl){
            // Locks on the handler so that this read, change and write of the stored queue can't
            // interleave with other queue methods on other threads. Java monitors are reentrant,
            // so calls from inside checkPendingRequest, which already holds the lock, also work.
            synchronized (handler) {
                DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                DownloadQueue.DownloadRequest request = queue.getRequest(packageName, packageBaseUrl);
                if (request.getState() != DownloadQueue.DownloadRequest.State.idle) {
                    // do not change state of an existing download
                    return request.getState();
                }
                request.setState(DownloadQueue.DownloadRequest.State.pending);
                queue.write(DownloadPackageService.this);
                return DownloadQueue.DownloadRequest.State.pending;
            }
        }

        /**
         * Stores the request as pending_wifi with its unzip path and payload; a request that isn't
         * idle is logged and overwritten anyway.
         */
        public void savePendingRequest(String packageName, String packageBaseUrl, String unzipPath,
                                String actionablePayload) {
            synchronized (handler) {
                DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                DownloadQueue.DownloadRequest request = queue.getRequest(packageName, packageBaseUrl);
                if (request.getState() != DownloadQueue.DownloadRequest.State.idle) {
                    Log.e(TAG, "was expecting idle state but was " + request.getState());
                }
                request.setUnzipPath(unzipPath);
                request.setActionablePayload(actionablePayload);
                Log.d(TAG, "request setUnzipPath " + request.unzipPath);
                request.setState(DownloadQueue.DownloadRequest.State.pending_wifi);
                queue.write(DownloadPackageService.this);
            }
        }

        /**
         * change the download status of a pending download to downloading
         * @param packageName
         * @param packageBaseUrl
         * @param unzipPath
         */
        public void startRequest(String packageName, String packageBaseUrl, String unzipPath, String actionablePayload) {
            synchronized (handler) {
                DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                DownloadQueue.DownloadRequest request = queue.getRequest(packageName, packageBaseUrl);
                if (request.getState() != DownloadQueue.DownloadRequest.State.pending) {
                    // do not change state of an existing download
                    Log.e(TAG,"expected request " + packageName + " to be pending but it is " + request.getState());
                }
                // The state becomes downloading even when the check above fails, as for a
                // pending_wifi request started by checkPendingRequest.
                request.setState(DownloadQueue.DownloadRequest.State.downloading);
                request.setUnzipPath(unzipPath);
                request.setActionablePayload(actionablePayload);
                queue.write(DownloadPackageService.this);
            }
        }

        /**
         * delete the request from the queue (regardless of it's
         * download status) and update saved file
         * @param packageName
         * @param success
         */
        public void endRequest(String packageName, boolean success){
            synchronized (handler) {
                DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                queue.removeRequest(packageName);
                queue.write(DownloadPackageService.this);
            }
        }

        /**
         * Resubmits every stored request marked downloading. It is called from onCreate, whose new
         * instance starts with an empty future map, so downloads that were running when an earlier
         * instance ended start again.
         */
        public void checkDownloadingRequest() {
            synchronized (handler) {
                DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                List<DownloadQueue.DownloadRequest> requests = queue.getAll();
                if (requests != null) {
                    for (DownloadQueue.DownloadRequest downloadRequest : requests) {
                        Log.d(TAG, "request path " + downloadRequest.unzipPath);
                        if (downloadRequest.getState().equals(DownloadQueue.DownloadRequest.State.downloading)){
                            // addRequest leaves a downloading state unchanged, so only a new task
                            // is submitted.
                            executePackageStart(downloadRequest.packageName, downloadRequest.packageBaseUrl, downloadRequest.unzipPath, downloadRequest.actionablePayload);
                        }
                    }
                }
            }
        }

        /**
         * Starts each request saved as pending_wifi. addRequest leaves that state alone, and
         * startRequest in the task moves it to downloading.
         */
        public void checkPendingRequest() {
            synchronized (handler) {
                DownloadQueue queue = DownloadQueue.read(DownloadPackageService.this);
                List<DownloadQueue.DownloadRequest> requests = queue.getAll();
                if (requests != null) {
                    for (DownloadQueue.DownloadRequest downloadRequest : requests) {
                        Log.d(TAG, "request path " + downloadRequest.unzipPath);
                        if (downloadRequest.getState().equals(DownloadQueue.DownloadRequest.State.pending_wifi)){
                            executePackageStart(downloadRequest.packageName, downloadRequest.packageBaseUrl, downloadRequest.unzipPath, downloadRequest.actionablePayload);
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches only tasks still waiting in the executor queue, not running ones, and returns null
     * when none matches the package name.
     */
    protected DownloadRunnable getRunnable(String packageName) {
        Iterator<Runnable> iter = mExecutor.getQueue().iterator();
        while (iter.hasNext()) {
            Runnable input = iter.next();
            if (input instanceof DownloadRunnable) {
                DownloadRunnable inputRunnable = (DownloadRunnable) input;
                if (inputRunnable.packageName.equals(packageName))
                    return inputRunnable;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate ");
        // Pool with one core thread and up to MAX_CONCURRENT_DOWNLOADS threads over an unbounded
        // queue.
        mExecutor = new ThreadPoolExecutor(1,  // Initial pool size
                MAX_CONCURRENT_DOWNLOADS,  // Max pool size
                WORKER_THREAD_TIMEOUT_SECONDS,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets even the core thread end after 60 idle seconds.
        mExecutor.allowCoreThreadTimeOut(true);
        // Created here on the main thread, which ties it to the main looper; the receiver and
        // checkDownloadingRequest both need it to exist.
        handler = new ThreadStatusHandler();
        requestBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This answers from the in-memory map of last intents.
                if (intent != null && intent.getAction().equals(BROADCAST_ACTION_REQUEST)) {
                    String packageName = intent.getStringExtra("package_name");
                    Preconditions.checkArgument(packageName != null, "package name missing");
                    Log.d(TAG, "requested status for " + packageName + " " + this);
                    DownloadStateHandler.publishLastIntent(context, packageName);
                }
            }
        };
        // Registered without a scheduler Handler, so onReceive runs on the main thread, the same
        // thread that updates the last-intent map.
        registerReceiver(requestBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_REQUEST));
        // Picks up requests the stored queue still marks as downloading.
        handler.checkDownloadingRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(requestBroadcastReceiver);
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and nothing is done then.
        if (intent == null) return START_STICKY;
        Log.d(TAG, "onStartCommand " + AnimationUtils.toDebugString(intent));
        // Called before any command is handled, as startForegroundService requires of the started
        // service. Id 5 is reused, so every command updates the same notification.
        startForeground(5, createForegroundNotification());
        String command = intent.getStringExtra("command");
        if (command != null) {
            // check_pending runs at most once per 10000 ms. A throttled one falls through and
            // returns at the package name check, since doStartPending sends no name.
            if (command.equals("check_pending") && System.currentTimeMillis() - lastCheckPending >= 10000L) {
                handler.checkPendingRequest();
                lastCheckPending = System.currentTimeMillis();
                return START_STICKY;
            }
        }

        String packageName = intent.getStringExtra("package_name");
        String packageBaseDownloadUrl = intent.getStringExtra("package_base_url");
        // Intents without a package name, such as those from doStartEmpty, stop here.
        if (packageName == null) return START_STICKY;
        Log.d(TAG, "onStartCommand " + packageName);

        Preconditions.checkArgument(command != null, "command missing");
        // Any other command is ignored.
        switch (command) {
            case "start":
                Log.d(TAG, "start ");
                String unzipPath = intent.getStringExtra("unzip_path");
                Preconditions.checkArgument(unzipPath != null, "unzip path missing");
                executePackageStart(packageName, packageBaseDownloadUrl, unzipPath,
                        intent.getStringExtra("actionable_payload"));
                break;
            case "cancel":
                Log.d(TAG, "cancel ");
                executePackageCancel(packageName);
                break;
            case "pending_wifi":
                Log.d(TAG, "pending_wifi ");
                String unzipPath2 = intent.getStringExtra("unzip_path");
                Preconditions.checkArgument(unzipPath2 != null, "unzip path missing");
                handler.savePendingRequest(packageName, packageBaseDownloadUrl, unzipPath2,
                        intent.getStringExtra("actionable_payload"));
                break;
        }
        return START_STICKY;
    }

    /**
     * Both ends of the status channel. Static methods let the service broadcast status and
     * remember the last one per package, and instances let a client listen for one package's
     * status.
     */
    public static class DownloadStateHandler {
        private static final String TAG = "DownloadStateHandler";
        String packageName;
        BroadcastReceiver receiver;
        private boolean handlesEvents;
        /**
         * Last status broadcast per package, read by publishLastIntent. Progress, download_pending
         * and download_started intents are kept, and other statuses store null.
         */
        static HashMap<String, Intent> lastSentIntentMap = new HashMap<>();

        public static void publish(Context context, String packageName, String packageStatus) {
            publish(context, packageName, packageStatus, false);
        }

        /**
         * Rebroadcasts the stored intent flagged as a duplicate, or returns false when nothing is
         * stored. The flag is written into the stored intent itself, so later replays carry it
         * too.
         */
        public static boolean publishLastIntent(Context context, String packageName) {
            if (lastSentIntentMap.get(packageName) != null) {
                Intent lastIntent = lastSentIntentMap.get(packageName);
                lastIntent.putExtra("package_duplicate", true);
                context.sendBroadcast(lastIntent);
                return true;
            } else {
                Log.e(TAG, "no intent for this package name ");
            }
            return false;
        }

        /**
         * packageProgress holds a status name such as download_error.
         */
        public static void publish(Context context, String packageName, String
                packageProgress, boolean duplicate) {
            Intent intent = new Intent(BROADCAST_ACTION_RESPONSE);
            intent.putExtra("package_name", packageName);
            intent.putExtra("package_status", packageProgress);
            intent.putExtra("package_duplicate", duplicate);
            context.sendBroadcast(intent);
            // Only in-flight statuses are remembered; terminal ones clear the entry, so a status
            // request for a finished package gets no reply.
            if (packageProgress.equals("download_pending") || packageProgress.equals("download_started")) {
                lastSentIntentMap.put(packageName, intent);
            } else {
                lastSentIntentMap.put(packageName, null);
            }
        }

        public static void publishProgress(Context context, String packageName, int progress) {
            publishProgress(context, packageName, progress, false);
        }

        public static void publishProgress(Context context, String packageName, int progress, boolean duplicate) {
            Intent intent = new Intent(BROADCAST_ACTION_RESPONSE);
            intent.putExtra("package_name", packageName);
            intent.putExtra("package_status", "download_progress");
            intent.putExtra("package_duplicate", duplicate);
            intent.putExtra("package_progress", progress);
            context.sendBroadcast(intent);
            // Progress replaces any stored started intent, so a late listener is sent the latest
            // percentage.
            lastSentIntentMap.put(packageName, intent);
        }

        /**
         * Answered with publishLastIntent by the service's request receiver, which is registered
         * while the service exists.
         */
        public static void publishRequest(Context context, String packageName) {
            Intent intent = new Intent(BROADCAST_ACTION_REQUEST);
            intent.putExtra("package_name", packageName);
            context.sendBroadcast(intent);
        }

        /**
         * handlesEvents is set before registering, so the first delivered broadcast is handled.
         */
        private void register(Context context) {
            handlesEvents = true;
            context.registerReceiver(receiver, new IntentFilter(BROADCAST_ACTION_RESPONSE));
        }

        /**
         * Registers at once and asks for the package's current status.
         */
        public DownloadStateHandler(Context context, String packageName, final ResultCallback<Bundle> onStatusResult) {
            init(context, packageName, onStatusResult);
        }

        /**
         * Leaves the handler unregistered until init is called.
         */
        public DownloadStateHandler() {
        }

        /**
         * Registers the status receiver and requests the current status of the package
         *
         * @param context
         * @param packageName
         * @param onStatusResult

         */
        public void init(final Context context, final String packageName, final ResultCallback<Bundle> onStatusResult) {

            this.packageName = packageName;

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts delivered after unregister are dropped by this flag.
                    if (!handlesEvents) return;
                    String resourcePackageName;
                    try {
                        // If reading the extra throws, the failure is logged to Crashlytics with
                        // the intent, and the name falls back to empty, so a handler bound to a
                        // non-empty package name ignores the broadcast.
                        resourcePackageName = intent.getStringExtra("package_name");
                    } catch (Exception e) {
                        Log.e(TAG, "onReceive" ,e);
                        FirebaseCrashlytics crash = FirebaseCrashlytics.getInstance();
                        crash.setCustomKey("packageName", packageName);
                        crash.setCustomKey("intent", AnimationUtils.toDebugString(intent));
                        ErrorLogger.logException(e);
                        resourcePackageName = "";
                    }
                    // A null packageName listens to every package; otherwise only broadcasts for
                    // the matching package reach the callback.
                    if (DownloadStateHandler.this.packageName == null ||
                            DownloadStateHandler.this.packageName.equals(resourcePackageName)) {
                        Log.d(TAG, "onReceive " + AnimationUtils.toDebugString(intent));
                        // The callback gets all extras: package_name, package_status,
                        // package_duplicate and, for progress, package_progress.
                        onStatusResult.finish(intent.getExtras());
                    }
                }
            };
            register(context);
            // With a null name no status request is sent, because publishLastIntent looks statuses
            // up by name.
            if (packageName != null) {
                Log.d(TAG, "publishRequest " + this + " packageName " + packageName);
                publishRequest(context, packageName);
            }
        }

        /**
         * Exceptions from unregisterReceiver, such as for a receiver that isn't registered, are
         * ignored, and receiver is cleared only when unregistering succeeds.
         */
        public void unregister(Context context) {
            Log.d(TAG, "unregister " + receiver);
            if (receiver != null) {
                try {
                    context.unregisterReceiver(receiver);
                    receiver = null;
                } catch (Exception e) {

                }
            }
            // Cleared even if unregistering failed, so the receiver stops forwarding events either
            // way.
            handlesEvents = false;
        }
    }

}
