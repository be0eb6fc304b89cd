package com.privolor.livewallpaper.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay and touch effects that the content server offers (vfx/vfxconfig.json).
 */
public class VfxServerConfig {

    /**
     * Both lists start empty, so the getters give an empty list instead of null when nothing was
     * set.
     */
    private List<VfxServerEffect> overlayVfxEffects = new ArrayList<>();
    private List<VfxServerEffect> touchVfxEffects = new ArrayList<>();

    public List<VfxServerEffect> getOverlayVfxEffects() {
        return overlayVfxEffects;
    }

    public List<VfxServerEffect> getTouchVfxEffects() {
        return touchVfxEffects;
    }
}
