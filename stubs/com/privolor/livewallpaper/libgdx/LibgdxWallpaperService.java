/*
 * Stand-in for the live-wallpaper renderer's wallpaper service, in the libGDX module that the app
 * doesn't hold (see LibgdxPreviewFragment). Its engine draws the image of the package whose short
 * name the app stored when it applied it, and no particles.
 */
package com.privolor.livewallpaper.libgdx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.wallpaper.LiveWallpaperHelper;
import com.privolor.livewallpaper.data.AppDiskManagerBase;

import java.io.File;

public class LibgdxWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ImageEngine();
    }

    private class ImageEngine extends Engine {

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            draw(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                draw(getSurfaceHolder());
            }
        }

        private void draw(SurfaceHolder holder) {
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            canvas.drawColor(Color.DKGRAY);
            File image = LibgdxPreviewFragment.findImage(new File(
                    AppDiskManagerBase.getAppsDir(LibgdxWallpaperService.this, "downloadedThemes/"),
                    LiveWallpaperHelper.getPackageName(ThemeSettings.getUnityWallpaperShortname(LibgdxWallpaperService.this))));
            Bitmap bitmap = image == null ? null : BitmapFactory.decodeFile(image.getPath());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            }
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
