// Stand-in for the LeanFT common library (not available here): string helpers.
package com.hp.lft.common;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
