/*
 * Replacement for Firebase JobDispatcher (see FirebaseJobDispatcher): a job's settings.
 */
package com.firebase.jobdispatcher;

public class Job {

    // the library's Lifetime and Constraint values
    static final int LIFETIME_FOREVER = 2;
    static final int CONSTRAINT_ON_ANY_NETWORK = 2;

    Class<? extends JobService> service;
    String tag;
    boolean recurring;
    int lifetime;
    Trigger.ExecutionWindow trigger;
    boolean replaceCurrent;
    RetryStrategy retryStrategy;
    int[] constraints = new int[0];

    public static class Builder {

        private final Job job = new Job();

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger.ExecutionWindow trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            job.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            job.constraints = constraints;
            return this;
        }

        /**
         * Unlike the library's build(), this one validates nothing. An unset trigger or retry
         * strategy stays null instead of taking the library's defaults.
         */
        public Job build() {
            return job;
        }
    }
}
