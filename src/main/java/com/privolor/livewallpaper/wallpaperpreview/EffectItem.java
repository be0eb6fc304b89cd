package com.privolor.livewallpaper.wallpaperpreview;

/**
 * One row of an effect list, as VfxItemAdapter shows it.
 */
public class EffectItem {
    /**
     * Flags start false and iconUrl null until the row is filled.
     */
    public boolean selected;
    public boolean locked;
    public boolean none;
    public String iconUrl;
    public boolean isEmpty;
    public boolean isProgressing;
    public boolean isDownloaded;
}
