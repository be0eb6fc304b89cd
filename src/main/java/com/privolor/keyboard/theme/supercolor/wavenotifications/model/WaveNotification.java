package com.privolor.keyboard.theme.supercolor.wavenotifications.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * One notification of the server's set: shown on its day of the cycle, after its time ("HH:mm").
 * An "app_screen" notification opens a screen of this app; an "offer" opens the offer dialog for
 * the app named by packageName.
 */
public class WaveNotification implements Serializable {

    /**
     * The answer when there is nothing to show; it has no id.
     */
    public static final WaveNotification NONE = new WaveNotification();
    /**
     * Arrays.asList has a fixed size, so a new type or action means editing these lines.
     */
    public static final Collection<String> SUPPORTED_TYPES = Arrays.asList("app_screen", "offer");
    public static final Collection<String> SUPPORTED_ACTIONS = Arrays.asList("more_themes", "new", "top", "local", "custom_theme");

    public String id;
    public String type;
    public String action;
    public String screen;
    public String day;
    public String time;
    public boolean shown;
    public List<TextContent> texts;
    public String iconImage;
    public String coverImage;
    public String backgroundImage;
    public String imageFile;
    public String packageName;

    /**
     * The English title, else the first one.
     */
    public String getTitle() {
        // No texts gives an empty title rather than null.
        if (texts == null || texts.isEmpty()) {
            return "";
        }
        for (TextContent text : texts) {
            if ("en".equals(text.getLanguage())) {
                return text.getTitle();
            }
        }
        // The first entry's title, which may itself be null.
        return texts.get(0).getTitle();
    }

    public boolean isDismissed() {
        // A missing id marks the NONE answer: nothing to show.
        return id == null;
    }
}
