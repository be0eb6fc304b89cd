package com.privolor.keyboard.theme.supercolor.callscreen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * The permissions that the call screen needs: drawing over other apps, and reading the phone
 * state and the calling number.
 */
public class OverlayPermissionUtils {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG
    };

    public static boolean canDrawOverlays(Context context) {
        // Below API 23 the permission is granted at install, so this is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Shows, over the system's settings screen, how to turn the permission on.
     */
    public static void showDrawOverAppsHint(Context context) {
        Intent intent = new Intent(context, DrawOverAppsHintDialog.class);
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean hasPermissions(Context context) {
        // Every permission in the list must be granted. One missing one gives false.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Fragment fragment, int requestCode) {
        // The answer arrives in the fragment's onRequestPermissionsResult with this code.
        fragment.requestPermissions(PERMISSIONS, requestCode);
    }

    /**
     * Runs the check every half second until it gives true, then emits true once.
     */
    public static Observable<Boolean> awaitPermission(Observable<Boolean> check) {
        // repeatWhen resubscribes only after check completes, so check must complete each time.
        // Without a grant this never ends until disposed.
        return check.repeatWhen(done -> done.delay(500, TimeUnit.MILLISECONDS))
                .filter(granted -> granted)
                .take(1);
    }
}
