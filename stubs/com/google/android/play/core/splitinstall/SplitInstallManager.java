/*
 * Stand-in for Play Core's split install. The served library needs the Play Store, which the
 * host here doesn't have, so every request fails there. This stand-in plays the Play Store's part
 * for modules whose code is already in the app: an install reports downloading, installing and
 * installed to the listeners, on the main thread.
 */
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.IntentSender;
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
        // Each module counts as MODULE_BYTES, so two modules report 2048 bytes; the real sizes
        // come from the Play Store.
        long total = MODULE_BYTES * request.getModuleNames().size();
        // No PENDING or DOWNLOADED update is sent here; the real manager also reports those.
        report(1, sessionId, SplitInstallSessionStatus.DOWNLOADING, 0, total, request.getModuleNames());
        report(2, sessionId, SplitInstallSessionStatus.DOWNLOADING, total, total, request.getModuleNames());
        report(3, sessionId, SplitInstallSessionStatus.INSTALLING, total, total, request.getModuleNames());
        report(4, sessionId, SplitInstallSessionStatus.INSTALLED, total, total, request.getModuleNames());
        return Task.completed(sessionId);
    }

    /**
     * Play's dialog for a large download. The modules here are small and never wait for it; a
     * session that did would be accepted and go on to install.
     */
    public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        long total = state.totalBytesToDownload();
        report(1, state.sessionId(), SplitInstallSessionStatus.INSTALLING, total, total, state.moduleNames());
        report(2, state.sessionId(), SplitInstallSessionStatus.INSTALLED, total, total, state.moduleNames());
        return true;
    }

    /**
     * The updates come one step (100 ms) after another, after the install task has answered.
     */
    private void report(int step, int sessionId, int status, long downloaded, long total, List<String> moduleNames) {
        handler.postDelayed(() -> {
            SplitInstallSessionState state = new SplitInstallSessionState(sessionId, status, downloaded, total,
                    moduleNames);
            sessions.removeIf(session -> session.sessionId() == sessionId);
            sessions.add(state);
            for (SplitInstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                listener.onStateUpdate(state);
            }
        }, step * 100L);
    }
}
