package com.privolor.keyboard.theme.utils;

public class Constants {

    /**
     * A package name is appended straight after id=, so getStoreUrl adds the referrer with &.
     */
    public static final String PLAY_STORE_DETAILS_URL = "https://play.google.com/store/apps/details?id=";

    public static final String WAVE_KEYBOARD_PACKAGE = "com.privolor.keyboard";
    public static final String WAVE_KEYBOARD_NEW_PACKAGE = "com.privolor.keyboard.app";
    public static final String WAVE_KEYBOARD_PLAY_URL = PLAY_STORE_DETAILS_URL + WAVE_KEYBOARD_PACKAGE;

    public static final String LIVE_WALLPAPER_PACKAGE = "com.privolor.livewallpaper";
    public static final String WAVE_LIVE_WALLPAPER_PLAY_URL = PLAY_STORE_DETAILS_URL + LIVE_WALLPAPER_PACKAGE;

    public static final String CALLER_APP_PACKAGE = "com.privolor.callscreen";
}
