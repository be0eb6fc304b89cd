/*
 * States an ad reports while loading, and while shown.
 */
package com.privolor.keyboard.theme.supercolor.ads;

public enum AdStatus {
    LOADING, READY, ERROR, OPENED, CLOSED
}
