/*
 * A callback with no arguments and no result.
 */
package com.privolor.keyboard.theme;

public interface SimpleCallback {
    void callback();
}
