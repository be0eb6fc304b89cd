/*
 * Replacement for Firebase JobDispatcher (see FirebaseJobDispatcher): the driver only carries the
 * context, since the platform's JobScheduler runs the jobs.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
