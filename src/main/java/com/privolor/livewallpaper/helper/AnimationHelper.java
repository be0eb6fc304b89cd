package com.privolor.livewallpaper.helper;

/**
 * The state of a download of animation or effect files: running (with its progress in percent),
 * complete, or failed.
 */
public class AnimationHelper {

    public final int progress;
    public final boolean success;
    /**
     * done separates a running download from a finished one. success only counts once done.
     */
    private final boolean done;

    private AnimationHelper(int progress, boolean success, boolean done) {
        this.progress = progress;
        this.success = success;
        this.done = done;
    }

    public static AnimationHelper downloading(int progress) {
        return new AnimationHelper(progress, false, false);
    }

    public static AnimationHelper completed() {
        // A completed download always reports 100 percent, and a failed one reports 0.
        return new AnimationHelper(100, true, true);
    }

    public static AnimationHelper failed() {
        return new AnimationHelper(0, false, true);
    }

    public boolean isDownloading() {
        // Any progress value counts as running until the state is completed or failed.
        return !done;
    }

    public boolean isComplete() {
        return done && success;
    }

    public boolean isError() {
        return done && !success;
    }
}
