package com.privolor.livewallpaper.data;

/**
 * One effect of the content server's effect list.
 */
public class VfxServerEffect {
    private String title;

    public String getTitle() {
        return title;
    }
}
