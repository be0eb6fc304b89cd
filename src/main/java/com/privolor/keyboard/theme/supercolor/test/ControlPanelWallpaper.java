/*
 * Debug screen with two actions for the paired live wallpaper: opening it through a deep link and
 * deleting its downloaded files. The delete handler reads the paired short name from ThemeSettings
 * and builds the folder path under the downloadedThemes/ apps directory. It then removes that
 * folder with deleteRecursively and reports the outcome in a toast and in the log.
 */
package com.privolor.keyboard.theme.supercolor.test;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.livewallpaper.data.AppDiskManagerBase;

import java.io.File;

public class ControlPanelWallpaper extends Activity {

    private final View.OnClickListener deeplinkClickListener = view -> {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("app://supercolor?mainfeature=lw"));
        startActivity(intent);
    };

    private final View.OnClickListener deleteClickListener = view -> {
        String lwShortname = ThemeSettings.getPairedLwShortname(this);
        File appsDir = AppDiskManagerBase.getAppsDir(this, "downloadedThemes/");
        // The folder name is "com.privolor.livewallpaper." plus the paired short name, e.g.
        // "com.privolor.livewallpaper.x" for the short name "x".
        File wallpaperDir = new File(appsDir, "com.privolor.livewallpaper." + lwShortname);

        Log.d("ControlPanelWallpaper", "wallpaper dir " + wallpaperDir.getAbsolutePath());
        // A missing folder stops here with its own message, so the delete result below only ever
        // covers a folder that exists.
        if (!wallpaperDir.exists()) {
            final String msg = "Wallpaper directory not found";
            Log.d("ControlPanelWallpaper", msg);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        final String msg;
        // The toast reports only whether the top folder itself was removed.
        if (deleteRecursively(wallpaperDir)) {
            msg = "Wallpaper deleted";
        } else {
            msg = "Error trying to delete wallpaper";
        }

        Log.d("ControlPanelWallpaper", msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    };

    private boolean deleteRecursively(File fileOrDirectory) {
        // Children go first because File.delete fails on a directory that is not empty, and only
        // the top call's result is returned. Example: a folder holding file a and subfolder b with
        // file c deletes c, then b, then a, then the folder.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }

        return fileOrDirectory.delete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cp_wallpaper);

        findViewById(R.id.cp_wallpaper_delete).setOnClickListener(deleteClickListener);
        findViewById(R.id.cp_wallpaper_launch_deeplink).setOnClickListener(deeplinkClickListener);
    }

}
