/*
 * Replacement for Firebase JobDispatcher (see FirebaseJobDispatcher): how a failed job is retried.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL);

    final int policy;

    private RetryStrategy(int policy) {
        this.policy = policy;
    }
}
