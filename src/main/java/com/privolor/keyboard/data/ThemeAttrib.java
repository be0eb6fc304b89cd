package com.privolor.keyboard.data;

/**
 * One keyboard theme of the config.
 */
public class ThemeAttrib {
    /**
     * Field names match the config's JSON keys, since Gson maps them by name.
     */
    public String shortname;
    public String cover;
    public String preview;
    public float rating;
    public boolean isPaired;
    public boolean isAd;
}
