/*
 * Replacement for Firebase JobDispatcher (see FirebaseJobDispatcher): the running job.
 */
package com.firebase.jobdispatcher;

public class JobParameters {

    final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }
}
