/*
 * Plays a caller theme's frame animation in a full-screen overlay window that takes no touches or
 * focus. Frames are loaded from PNG files under filesDir/callerThemes/<theme>. The constructor
 * inflates the view hidden and prepares the window parameters. loadTheme loads frames into the
 * ImageView's background and records the outcome in loadingStatus. start attaches and shows the
 * overlay only after a completed load, and stop hides it. release stops the animation, recycles
 * the frame bitmaps, removes the view and drops the window manager, inflater and view references.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.ErrorLogger;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.io.File;

public class RingingAnimation {
    private ImageView animationView;
    private View ringingView;
    private File filesDir;

    /**
     * Starts empty, so the first non-empty theme name differs and triggers a load; loadTheme
     * compares against it to skip reloading the same theme.
     */
    private String themeName = "";
    private AnimationDrawable animation;

    /**
     * Stays INCOMPLETE until a load produces an animation; start refuses to run unless it is
     * COMPLETE.
     */
    private LoadingStatus loadingStatus = LoadingStatus.INCOMPLETE;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater layoutInflater;

    RingingAnimation(WindowManager windowManager, LayoutInflater layoutInflater, File appsDir) {
        this.windowManager = windowManager;
        this.layoutInflater = layoutInflater;
        this.filesDir = appsDir;

        initViews();
    }

    /**
     * If adding the overlay fails, the error is logged and swallowed and the view stays detached;
     * start still goes on to show and run the animation.
     */
    private void attachToWindow() {
        if (isAttached())
            return;

        try {
            windowManager.addView(ringingView, layoutParams);
        } catch (RuntimeException e) {
            Log.w("RingingAnimation", "attachToWindow", e);
            ErrorLogger.logException(e);
        } catch (Exception e) {
            Log.e("RingingAnimation", "attachToWindow", e);
            ErrorLogger.logException(e);
        }
    }

    /**
     * Removes the view only when it is attached, because removing a view that was never added
     * makes removeView throw.
     */
    private void dispose() {
        if (this.isAttached()) {
            try {
                windowManager.removeView(ringingView);
            } catch (Exception e) {
                ErrorLogger.logException(e);
                Log.e("RingingAnimation", "dispose()", e);
            }
        }
    }

    /**
     * Besides stopping, this recycles every frame bitmap, so the old drawable cannot be drawn
     * again. loadTheme calls it before loading a new theme, and release calls it too.
     */
    private void stopAnimation() {
        if (animation != null) {
            animation.stop();
            recycleFrames(animation);
        }
    }

    private void recycleFrames(AnimationDrawable animation) {
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            Drawable frame = animation.getFrame(i);
            if (frame instanceof BitmapDrawable) {
                ((BitmapDrawable) frame).getBitmap().recycle();
            }
        }
    }

    private boolean isAttached() {
        return ViewCompat.isAttachedToWindow(ringingView);
    }

    /**
     * Estimates the memory all frames will need and compares it with 80% of the heap still free.
     * The size comes from the bounds of csa_frame_0, decoded without pixels through
     * inJustDecodeBounds, and is scaled by density. For example, a 720x1280 frame at density 1
     * takes 3,686,400 bytes; with 30 frames that is 105 MB. With a 256 MB maximum heap and 56 MB
     * used, 200 MB is available, 80% of that is 160 MB, and the result is false.
     */
    private boolean isMemoryLow(Resources resources) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, R.drawable.csa_frame_0, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // A source density of 0 carries no scaling information, so the factor stays 1. Adding 0.5
        // before the int cast rounds to the nearest pixel.
        float density = options.inDensity == 0 ? 1f : (float) options.inTargetDensity / options.inDensity;
        int bitmapWidth = (int) (imageWidth * density + 0.5f);
        int bitmapHeight = (int) (imageHeight * density + 0.5f);
        // 4 bytes per pixel
        long totalFramesSizeInMB = (long) bitmapWidth * bitmapHeight * 4 * AnimationDownloader.FRAME_COUNT / (1024 * 1024L);

        Runtime runtime = Runtime.getRuntime();
        long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
        long maxHeapSizeInMB = runtime.maxMemory() / (1024 * 1024);
        // Memory the runtime could still grow into counts as available, because only the used part
        // of totalMemory is subtracted from maxMemory.
        long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;

        return totalFramesSizeInMB > availHeapSizeInMB * .8f;
    }
    /**
     * Marks the load IN_PROGRESS, so loadTheme ignores calls while it runs. The animation is then
     * read back from the view's background. A null background or an OutOfMemoryError leaves the
     * status INCOMPLETE. A folder with no readable frames still gives an empty, non-null drawable
     * and COMPLETE.
     */
    private void loadAnimation() {
        setLoadingStatus(LoadingStatus.IN_PROGRESS);
        try {
            loadFramesFromFile();

            animation = (AnimationDrawable) this.animationView.getBackground();
            if (animation == null) {
                this.setLoadingStatus(LoadingStatus.INCOMPLETE);
                ErrorLogger.log("RingingAnimation", "load - failed. null animation");
                ErrorLogger.logException(new Exception("RingingAnimation load failed. null animation."));
            } else {
                this.setLoadingStatus(LoadingStatus.COMPLETE);
                ErrorLogger.log("RingingAnimation", "load - complete");
            }

        } catch (OutOfMemoryError e) {
            ErrorLogger.log("RingingAnimation", "load - OutOfMemoryError");
            ErrorLogger.logException(e);
            this.setLoadingStatus(LoadingStatus.INCOMPLETE);
        }
    }

    /**
     * Looks for frame_0.png up to frame_(FRAME_COUNT-1).png and skips any file that is missing or
     * unreadable. Each frame lasts 42 ms, about 24 frames per second. An OutOfMemoryError is
     * logged and rethrown so that loadAnimation can reset the status.
     */
    private void loadFramesFromFile() {
        try {
            File dir = new File(filesDir, "callerThemes/" + themeName);
            if (!dir.exists() || !dir.isDirectory()) {
                ErrorLogger.log("RingingAnimation", "loadAnimationFromFile - missing animation folder");
            } else {
                AnimationDrawable a = new AnimationDrawable();
                for (int i = 0; i < AnimationDownloader.FRAME_COUNT; i++) {
                    File file = new File(dir, "frame_" + i + ".png");
                    Drawable frame = Drawable.createFromPath(file.getPath());
                    if (frame != null) {
                        a.addFrame(frame, 42);
                    }
                }
                this.animationView.setBackground(a);
            }
        } catch (OutOfMemoryError e) {
            Log.e("RingingAnimation", "loadAnimationFromFile", e);
            throw e;
        }
    }

    private void setLoadingStatus(LoadingStatus loadingStatus) {
        this.loadingStatus = loadingStatus;
    }

    private void initViews() {
        // Android O and later require TYPE_APPLICATION_OVERLAY for overlays; older versions use
        // TYPE_SYSTEM_OVERLAY. The flags show the window over the lock screen and keep the screen
        // on. The not-touchable and not-focusable flags send input to the windows underneath.
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        int windowLayoutParamsFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                windowLayoutParamsFlags,
                PixelFormat.TRANSLUCENT);
        // Inflated with no parent because the view is added straight to the window manager. It
        // starts GONE so that attaching it shows nothing until start.
        this.ringingView = layoutInflater.inflate(R.layout.ringing_experience_view, null);
        this.ringingView.setVisibility(View.GONE);
        this.animationView = this.ringingView.findViewById(R.id.animation);
    }

    /**
     * The animation is stopped and its bitmaps recycled before the view is removed, then the
     * references are dropped.
     */
    void release() {
        stopAnimation();
        this.animation = null;
        if (ringingView != null) {
            dispose();
            ringingView = null;
        }

        this.windowManager = null;
        this.layoutInflater = null;
    }

    /**
     * Returns false without attaching anything until a theme has loaded.
     */
    boolean start() {
        if (!loadingStatus.isComplete())
            return false;

        if (!isAttached()) {
            attachToWindow();
        }

        // If showing or starting fails, the view is hidden again and false is returned.
        try {
            ringingView.setVisibility(View.VISIBLE);
            animation.start();
            return true;
        } catch (Exception e) {
            ringingView.setVisibility(View.GONE);
            Log.e("RingingAnimation", "start", e);
            ErrorLogger.logException(e);
            return false;
        }
    }

    /**
     * Hides the overlay but keeps the frames and the window attachment, so a later start can play
     * again without reloading.
     */
    void stop() {
        if (animation != null) {
            animation.stop();
        }

        if (ringingView != null) {
            ringingView.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the reload while another load is running, for an empty name, for the theme already
     * loaded, and when memory looks too low.
     */
    void loadTheme(Resources resources, String themeName) {
        if (this.loadingStatus.isInProgress())
            return;

        if (StringUtils.isEmpty(themeName))
            return;

        if (this.themeName.equals(themeName))
            return;

        // themeName is not updated when memory is low, so a later call with the same name checks
        // memory again.
        if (isMemoryLow(resources))
            return;

        this.themeName = themeName;
        stopAnimation();
        loadAnimation();
    }

    enum LoadingStatus {
        INCOMPLETE,
        IN_PROGRESS,
        COMPLETE;


        boolean isComplete() {
            return COMPLETE.equals(this);
        }

        boolean isInProgress() {
            return IN_PROGRESS.equals(this);
        }
    }

}
