package com.privolor.keyboard.theme.supercolor.wavenotifications;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Runs the daily check once a network is there, soon after the first start.
 */
public class WaveNotificationsJobService extends JobService {

    // seconds after scheduling
    static int WINDOW_START = 0;
    /**
     * 60 * 60 = 3600 seconds, one hour.
     */
    static int WINDOW_END = 60 * 60;

    @Override
    public boolean onStartJob(JobParameters job) {
        new WaveNotificationsDailyChecker().check(getApplicationContext(), false);
        // false: the job counts as done at once, while the download continues on its own.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
