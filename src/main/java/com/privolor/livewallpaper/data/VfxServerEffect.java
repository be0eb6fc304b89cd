package com.privolor.livewallpaper.data;

/**
 * One effect of the content server's effect list. "none" stands for no effect.
 */
public class VfxServerEffect {

    private static final String TITLE_NONE = "none";

    private String title;
    private String vfxIconUrl;
    // a locked effect is unlocked by watching a video
    private boolean locked;

    /**
     * Each call returns a new object, with no icon and not locked.
     */
    public static VfxServerEffect NONE() {
        VfxServerEffect none = new VfxServerEffect();
        none.title = TITLE_NONE;
        return none;
    }

    public String getTitle() {
        return title;
    }

    public String getVfxIconUrl() {
        return vfxIconUrl;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isNone() {
        // The constant comes first, so a null title gives false.
        return TITLE_NONE.equals(title);
    }
}
