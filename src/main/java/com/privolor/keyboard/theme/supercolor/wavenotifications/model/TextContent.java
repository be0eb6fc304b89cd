/*
 * A getter-only holder whose private fields are filled when the set's JSON is parsed. It is
 * Serializable because it travels inside the notification's intent extra.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications.model;

import java.io.Serializable;

/**
 * A notification's texts in one language.
 */
public class TextContent implements Serializable {

    private String language;
    private String title;
    private String description;

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
