/*
 * Debug panel for the daily wave notifications that also shows their live log output. onCreate
 * wires three buttons: one broadcasts a forced download to WaveNotificationsDailyChecker, one
 * resets the stored day, iteration and shown flags, and one picks the next notification and opens
 * InvisibleActivity with it. Meanwhile a LogReader thread runs logcat filtered to four tags and
 * posts each line to handler, which appends it to logBuffer and scrolls the view on the UI thread.
 * onDestroy stops the reader, and run then destroys the logcat process.
 */
package com.privolor.keyboard.theme.supercolor.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.wavenotifications.InvisibleActivity;
import com.privolor.keyboard.theme.supercolor.wavenotifications.OfferDialogLayout;
import com.privolor.keyboard.theme.supercolor.wavenotifications.WaveNotificationsDailyChecker;
import com.privolor.keyboard.theme.supercolor.wavenotifications.WaveNotificationsHelper;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControlPanelNotificationsDaily extends Activity {

    /**
     * Holds every line received so far, each ending in a newline. The whole string is set on
     * logText for each message.
     */
    private String logBuffer = "";
    private TextView logText;
    private ScrollView logScroll;

    private LogReader logReader;
    /**
     * Built without a Looper argument during field initialization on the main thread, so it is
     * bound to that thread. That lets LogReader post from its own thread while only this handler
     * touches the views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with no obj, or with a non-String obj, are dropped. LogReader always sends
            // a String, which may be empty.
            if (msg.obj == null) {
                return;
            }
            if (msg.obj instanceof String) {
                logBuffer += msg.obj + "\n";
                logText.setText(logBuffer);
                // FOCUS_DOWN keeps the newest line in view after each append.
                logScroll.fullScroll(View.FOCUS_DOWN);
            }
        }
    };

    private void showNextNotification() {
        WaveNotification data = WaveNotificationsHelper.selectNextNotification(this);

        // don't launch invisible activity if there is no notification or
        // if it was already dismissed
        if (data == null || data.isDismissed()) {
            return;
        }

        // The chosen notification travels as the extra_notification_data extra, and the intent is
        // flagged with FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(this, InvisibleActivity.class);
        intent.putExtra("extra_notification_data", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startLogReader() {
        // A new LogReader is made only when none exists or the old one has finished, since a
        // Thread object can be started only once.
        if (logReader == null || !logReader.isAlive()) {
            logReader = new LogReader(handler);
        }
        logReader.start();
    }

    private void stopLogReader() {
        if (logReader == null || !logReader.isAlive()) {
            return;
        }
        // stopReading ends the loop in run, and interrupt breaks out of readLogLine's polling or
        // the 200 ms sleep, whichever is running.
        logReader.stopReading();
        logReader.interrupt();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cp_notifications_daily);

        logScroll = findViewById(R.id.cp_scroll_root);
        logText = findViewById(R.id.cp_scroll_text);

        TextView variantTextView = findViewById(R.id.cp_split_variant);
        variantTextView.setText("Split variant: " + OfferDialogLayout.fetchActiveVariant().variantName);

        final View btnDownloadNotifications = findViewById(R.id.btnDownloadNotifications);
        final View btnResetNotifications = findViewById(R.id.btnResetNotifications);
        final View btnShowNextNotification = findViewById(R.id.btnShowNextNotification);

        btnDownloadNotifications.setOnClickListener(v -> {
            Toast.makeText(this, "Download notifications", Toast.LENGTH_SHORT).show();
            Intent dlIntent = new Intent(this, WaveNotificationsDailyChecker.class);
            // The broadcast is explicit, addressed to the WaveNotificationsDailyChecker class, and
            // always carries extra_force_update set to true.
            dlIntent.putExtra("extra_force_update", true);
            sendBroadcast(dlIntent);
        });

        btnResetNotifications.setOnClickListener(v -> {
            // Logged under ControlPanelNotif, a tag the logcat filter lets through, so the reset
            // also appears in the on-screen log.
            Log.d("ControlPanelNotif", "btnResetNotifications - Reset to day 0. Set iteration to 1.");
            WaveNotificationsHelper.setCurrentDay(0, this);
            WaveNotificationsHelper.setIteration(1, this);
            WaveNotificationsHelper.resetShownFlags(this);
            Toast.makeText(this, "Reset to day 0. Set iteration to 1.", Toast.LENGTH_SHORT).show();
        });

        btnShowNextNotification.setOnClickListener(v -> {
            Toast.makeText(this, "Force show next notification", Toast.LENGTH_SHORT).show();
            showNextNotification();
        });

        // The reader starts after the views are found, since its messages are written into logText
        // and logScroll.
        startLogReader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLogReader();
    }

    /**
     * Background thread that owns a logcat process and feeds its output to the handler one line at
     * a time. Both the running flag and thread interruption can end it.
     */
    private static class LogReader extends Thread {

        private Handler handler;
        private boolean running;

        LogReader(Handler handler) {
            this.handler = handler;
        }

        private String readLogLine(BufferedReader bufferedReader) throws IOException, InterruptedException {
            // matches() needs the whole buffer to be text without a line break followed by one
            // terminator. Because the check runs after each character, the first terminator ends
            // the line; for example, reading 'a', 'b', '\n' returns "ab".
            Pattern newLinePattern = Pattern.compile("^(.*)(\\r\\n|\\r|\\n)");
            StringBuilder sb = new StringBuilder();
            int i = -1;
            boolean interrupted;
            Matcher matcher;
            do {
                i = -1;
                // ready() keeps read from blocking, so the loop keeps checking Thread.interrupted
                // even while logcat prints nothing.
                if (bufferedReader.ready()) {
                    i = bufferedReader.read();
                }
                if (i > -1) {
                    sb.append((char) i);
                }
                matcher = newLinePattern.matcher(sb.toString());
                // Thread.interrupted clears the flag, so the InterruptedException thrown below is
                // the only remaining sign of the interrupt.
                interrupted = Thread.interrupted();
            } while (!interrupted && !matcher.matches());

            if (interrupted) {
                throw new InterruptedException();
            }

            return matcher.matches() ? matcher.group(1) : "";
        }

        void stopReading() {
            this.running = false;
        }

        @Override
        public void run() {
            super.run();
            this.running = true;
            Process process = null;

            try {
                // "-v tag" prints each line as priority/tag: message. The four named tags pass at
                // debug and above, and *:S silences every other tag.
                process = Runtime.getRuntime().exec("logcat -v tag CustomNotifDailyChecker:D WaveNotificationsHelper:D InvisibleActivity:D ControlPanelNotif:D *:S");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                while (this.running) {
                    final String line = readLogLine(bufferedReader);

                    Message msg = handler.obtainMessage();
                    msg.obj = line;
                    handler.sendMessage(msg);

                    // Waits 200 ms between lines. An interrupt during the sleep also leaves the
                    // loop through the InterruptedException catch.
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                Log.d("ControlPanelNotif", "run - interrupted");
            } catch (Exception e) {
                Log.e("ControlPanelNotif", "run", e);
            } finally {
                // Ends the logcat process and closes its streams.
                if (process != null) {
                    process.destroy();
                }
                Log.d("ControlPanelNotif", "LogReader - exit");
            }
        }
    }

}
