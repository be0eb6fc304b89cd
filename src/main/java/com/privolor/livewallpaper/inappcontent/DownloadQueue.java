package com.privolor.livewallpaper.inappcontent;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.keyboard.theme.utils.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The package download requests and their states, kept as JSON in the preferences so that the
 * service can resume them after it was stopped.
 */
public class DownloadQueue {

    /**
     * The whole queue is stored as one JSON string under this key; renaming it drops the stored
     * requests.
     */
    private static final String KEY = "key_pref_download_queue";

    /**
     * Gson calls the no-argument constructor, so stored JSON without a requests field keeps this
     * empty list.
     */
    private List<DownloadRequest> requests = new ArrayList<>();
    // where a request that names no base URL downloads from: the content server's res/ folder
    private transient String resBaseUrl;

    public static class DownloadRequest {

        /**
         * Gson stores states by constant name, so renaming a constant stops stored requests from
         * reading back in that state.
         */
        public enum State {
            idle, pending, pending_wifi, downloading
        }

        String packageName;
        String packageBaseUrl;
        String unzipPath;
        String actionablePayload;
        private State state = State.idle;

        public State getState() {
            return state;
        }

        public void setState(State state) {
            this.state = state;
        }

        public void setUnzipPath(String unzipPath) {
            this.unzipPath = unzipPath;
        }

        public void setActionablePayload(String actionablePayload) {
            this.actionablePayload = actionablePayload;
        }
    }

    /**
     * Always returns a queue: a missing or unparsable stored value gives an empty one. Get queues
     * only from here, since only here is resBaseUrl set.
     */
    public static DownloadQueue read(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        DownloadQueue queue = null;
        if (json != null) {
            try {
                queue = new Gson().fromJson(json, DownloadQueue.class);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        if (queue == null) {
            queue = new DownloadQueue();
        }
        // resBaseUrl is transient, so Gson neither stores nor restores it; it is set again on
        // every read.
        queue.resBaseUrl = ImagePaths.getBaseUrl(context) + "res/";
        return queue;
    }

    /**
     * apply() writes asynchronously. Changes made through getRequest or getAll reach the
     * preferences only here.
     */
    public void write(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, new Gson().toJson(this)).apply();
    }

    /**
     * The request for the package, added in the idle state when there is none. A base URL given
     * here fills one the request lacks; none given is the content server's res/ folder.
     */
    public DownloadRequest getRequest(String packageName, String packageBaseUrl) {
        if (packageBaseUrl == null) {
            packageBaseUrl = resBaseUrl;
        }
        for (DownloadRequest request : requests) {
            if (request.packageName.equals(packageName)) {
                if (request.packageBaseUrl == null) {
                    request.packageBaseUrl = packageBaseUrl;
                }
                return request;
            }
        }
        DownloadRequest request = new DownloadRequest();
        request.packageName = packageName;
        request.packageBaseUrl = packageBaseUrl;
        requests.add(request);
        return request;
    }

    public void removeRequest(String packageName) {
        // Walks backwards, so removing index i shifts only entries already checked. Every request
        // with the name goes, duplicates included.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).packageName.equals(packageName)) {
                requests.remove(i);
            }
        }
    }

    /**
     * The live list, not a copy: changing it changes the queue, which write then stores.
     */
    public List<DownloadRequest> getAll() {
        return requests;
    }
}
