package com.privolor.livewallpaper.wallpaperpreview;

import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import app.vfx.effect.Effect;
import io.reactivex.Observable;

/**
 * The fragment that renders the previewed wallpaper with its effects.
 */
public interface PreviewRenderer {
    void loadBackgroundParticles(Effect effect);

    void loadTouchParticle(Effect effect);

    /**
     * Touches on the rendered preview as a stream, for effects that react to them.
     */
    Observable<MotionEvent> getTouchEventStream();

    Fragment fragment();
}
