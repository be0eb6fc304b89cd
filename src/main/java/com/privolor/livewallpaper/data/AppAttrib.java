package com.privolor.livewallpaper.data;

/**
 * One live wallpaper of the config: its short name (the package is
 * com.privolor.livewallpaper.<shortname>) and its preview files on the content server.
 */
public class AppAttrib {

    /**
     * EMPTY has a null shortname, so its isEmpty is true.
     */
    public static final AppAttrib EMPTY = new AppAttrib();

    public String shortname;
    public String preview_por;
    public String preview_video;

    public boolean isEmpty() {
        return shortname == null || shortname.isEmpty();
    }
}
