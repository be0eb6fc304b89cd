/*
 * Replacement for Firebase JobDispatcher, which is not served: it hands each job to the
 * platform's JobScheduler. Only the members the app calls.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.TimeUnit;

public class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int id = job.tag.hashCode();
        if (!job.replaceCurrent && scheduler.getPendingJob(id) != null) {
            return SCHEDULE_RESULT_SUCCESS;
        }
        JobInfo.Builder info = new JobInfo.Builder(id, new ComponentName(context, job.service))
                .setPersisted(job.lifetime == Job.LIFETIME_FOREVER)
                .setBackoffCriteria(TimeUnit.SECONDS.toMillis(30), job.retryStrategy.policy);
        if (job.recurring) {
            // The period is windowEnd and windowStart is ignored in this stub, unlike the library,
            // which uses their difference as the flex.
            info.setPeriodic(TimeUnit.SECONDS.toMillis(job.trigger.windowEnd));
        } else {
            info.setMinimumLatency(TimeUnit.SECONDS.toMillis(job.trigger.windowStart))
                    .setOverrideDeadline(TimeUnit.SECONDS.toMillis(job.trigger.windowEnd));
        }
        // Only the any-network constraint is mapped; this stub drops any other constraint.
        for (int constraint : job.constraints) {
            if (constraint == Job.CONSTRAINT_ON_ANY_NETWORK) {
                info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
        }
        return scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS
                ? SCHEDULE_RESULT_SUCCESS : SCHEDULE_RESULT_UNKNOWN_ERROR;
    }
}
