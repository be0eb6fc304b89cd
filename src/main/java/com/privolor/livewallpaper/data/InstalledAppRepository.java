package com.privolor.livewallpaper.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The packages installed on the device, read in the background.
 */
public class InstalledAppRepository {

    private static final String TAG = "InstalledAppRepository";
    private static final InstalledAppRepository INSTANCE = new InstalledAppRepository();

    private Context context;
    /**
     * volatile, so other threads see the new list once it is swapped in. The list is empty until
     * the first fetch ends.
     */
    private volatile List<String> installedPackages = Collections.emptyList();

    public static InstalledAppRepository get() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // setContext has to run before fetchInstalledApps, or appContext is null.
        this.context = context.getApplicationContext();
    }

    public void fetchInstalledApps(String reason) {
        Log.d(TAG, "fetchInstalledApps " + reason);
        // The context is read once, so the thread uses the one set when the call was made.
        final Context appContext = context;
        new Thread(() -> {
            List<String> packages = new ArrayList<>();
            for (ApplicationInfo info : appContext.getPackageManager().getInstalledApplications(0)) {
                packages.add(info.packageName);
            }
            // The whole list is replaced at once and never filled in place. Readers never see a
            // half-built list.
            installedPackages = packages;
        }, TAG).start();
    }
}
