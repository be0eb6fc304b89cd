package com.privolor.keyboard.theme.supercolor.helper;

/**
 * A dotted version name such as 1.62.6, compared part by part as numbers; a missing part counts
 * as 0 and a part that is not a number compares by its leading digits.
 */
public class Version {

    private final int[] parts;

    public Version(String versionName) {
        String[] names = versionName == null ? new String[0] : versionName.split("\\.");
        parts = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // Only the leading digits are kept: "6b" gives 6 and "beta" gives 0. A null name gives
            // no parts, which compares as all zeros.
            String digits = names[i].replaceAll("^(\\d*).*$", "$1");
            // A part above Integer.MAX_VALUE throws NumberFormatException.
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
    }

    public boolean isLowerThan(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            // Missing parts count as 0, so 1.6 equals 1.6.0 and neither is lower than the other.
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs;
            }
        }
        return false;
    }
}
