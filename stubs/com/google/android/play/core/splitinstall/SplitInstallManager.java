/*
 * Stand-in for Play Core's split install. The served library needs the Play Store, which the
 * host here doesn't have, so every request fails there. This stand-in plays the Play Store's part
 * for modules whose code is already in the app: an install reports downloading, installing and
 * installed to the listeners, on the main thread.
 */
package com.google.android.play.core.splitinstall;

import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class SplitInstallManager {

    private static final long MODULE_BYTES = 1024;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();
    private final List<SplitInstallSessionState> sessions = new ArrayList<>();
    private int lastSessionId;

    SplitInstallManager() {
    }

    public void registerListener(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Task<List<SplitInstallSessionState>> getSessionStates() {
        return Task.completed(new ArrayList<>(sessions));
    }

    public Task<Integer> startInstall(SplitInstallRequest request) {
        int sessionId = ++lastSessionId;
        long total = MODULE_BYTES * request.getModuleNames().size();
        report(1, sessionId, SplitInstallSessionStatus.DOWNLOADING, 0, total, request);
        report(2, sessionId, SplitInstallSessionStatus.DOWNLOADING, total, total, request);
        report(3, sessionId, SplitInstallSessionStatus.INSTALLING, total, total, request);
        report(4, sessionId, SplitInstallSessionStatus.INSTALLED, total, total, request);
        return Task.completed(sessionId);
    }

    /**
     * The updates come one step (100 ms) after another, after the install task has answered.
     */
    private void report(int step, int sessionId, int status, long downloaded, long total, SplitInstallRequest request) {
        handler.postDelayed(() -> {
            SplitInstallSessionState state = new SplitInstallSessionState(sessionId, status, downloaded, total,
                    request.getModuleNames());
            sessions.removeIf(session -> session.sessionId() == sessionId);
            sessions.add(state);
            for (SplitInstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                listener.onStateUpdate(state);
            }
        }, step * 100L);
    }
}
