package com.privolor.keyboard.theme.supercolor.helper.stats;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.ConnectionUtils;

/**
 * Install statistics: the number of apps installed when this app first ran.
 */
public class AppInstallUtils {

    public static boolean isEnabled(Context context) {
        return ConnectionUtils.isTrackingEnabled(context);
    }

    public static void init(Context context) {
        // The count is saved only while tracking is enabled; with tracking off this does nothing.
        if (isEnabled(context)) {
            ThemeSettings.saveFirstTimeTotalInstalledApps(context);
        }
    }
}
