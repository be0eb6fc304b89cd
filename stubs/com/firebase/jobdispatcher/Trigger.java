/*
 * Replacement for Firebase JobDispatcher (see FirebaseJobDispatcher): when a job may run.
 */
package com.firebase.jobdispatcher;

public class Trigger {

    /**
     * The job runs between these seconds after it is scheduled.
     */
    public static class ExecutionWindow {
        final int windowStart;
        final int windowEnd;

        ExecutionWindow(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }
    }

    public static ExecutionWindow executionWindow(int windowStart, int windowEnd) {
        return new ExecutionWindow(windowStart, windowEnd);
    }
}
