package com.privolor.keyboard.theme.utils;

public class Preconditions {

    public static void checkArgument(boolean expression, String message) {
        // A false expression throws IllegalArgumentException with the message.
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
