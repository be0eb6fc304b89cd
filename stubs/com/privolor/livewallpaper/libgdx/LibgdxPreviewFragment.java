/*
 * Stand-in for the live-wallpaper renderer, a libGDX particle engine in an on-demand module that
 * the app creates by name. It draws the wallpaper package's image and no particles; it takes the
 * effects it is given and passes the touches on.
 */
package com.privolor.livewallpaper.libgdx;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.wallpaperpreview.PreviewRenderer;

import java.io.File;

import app.vfx.effect.Effect;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LibgdxPreviewFragment extends Fragment implements PreviewRenderer {

    private static final String TAG = "LibgdxPreviewFragment";

    private final PublishSubject<MotionEvent> touches = PublishSubject.create();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setBackgroundColor(Color.DKGRAY);
        File image = findImage(new File(AppDiskManagerBase.getAppsDir(getContext(), "downloadedThemes/"),
                getArguments().getString("arg_wallpaper_packagename", "")));
        if (image != null) {
            view.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        }
        view.setOnTouchListener((v, event) -> {
            touches.onNext(event);
            return true;
        });
        return view;
    }

    static File findImage(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                return file;
            }
        }
        return null;
    }

    @Override
    public void loadBackgroundParticles(Effect effect) {
        Log.d(TAG, "overlay effect " + effect.name);
    }

    @Override
    public void loadTouchParticle(Effect effect) {
        Log.d(TAG, "touch effect " + effect.name);
    }

    @Override
    public Observable<MotionEvent> getTouchEventStream() {
        return touches;
    }

    @Override
    public Fragment fragment() {
        return this;
    }
}
