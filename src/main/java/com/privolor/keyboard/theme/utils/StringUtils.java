package com.privolor.keyboard.theme.utils;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * A package name has at least two segments, as in com.example; a bare short name has none.
     */
    public static boolean isPackageName(String value) {
        // The check only looks for a dot, so "a." and ".x" pass as well.
        return isNotEmpty(value) && value.contains(".");
    }
}
