/*
 * Builds a carousel entry from either a live wallpaper's or a keyboard theme's attributes by
 * joining the content server's base URL with an "images/" or "videos/" subfolder. The resulting
 * immutable item carries the short name and the two URLs.
 */
package com.privolor.keyboard.theme.supercolor.carousel;

import android.content.Context;

import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.supercolor.settings.ImagePaths;
import com.privolor.livewallpaper.data.AppAttrib;

/**
 * One live wallpaper or keyboard theme of a carousel: its preview image and video on the content
 * server.
 */
public class CarouselItem {

    public final String shortName;
    public final String imageUrl;
    public final String videoUrl;

    private CarouselItem(String shortName, String imageUrl, String videoUrl) {
        this.shortName = shortName;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
    }

    public static CarouselItem from(Context context, AppAttrib app) {
        String base = ImagePaths.getBaseUrl(context);
        // A wallpaper without its own preview video falls back to <shortname>.mp4, the same name
        // the keyboard-theme overload always uses.
        String video = app.preview_video != null ? app.preview_video : app.shortname + ".mp4";
        // getBaseUrl ends in "/", so the subfolders join without a doubled or missing slash.
        return new CarouselItem(app.shortname, base + "images/" + app.preview_por, base + "videos/" + video);
    }

    public static CarouselItem from(Context context, ThemeAttrib theme) {
        String base = ImagePaths.getBaseUrl(context);
        return new CarouselItem(theme.shortname, base + "images/" + theme.preview, base + "videos/" + theme.shortname + ".mp4");
    }
}
