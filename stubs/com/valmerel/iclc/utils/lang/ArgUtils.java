// Stand-in for the maker's argument-check utilities (not served here).
package com.valmerel.iclc.utils.lang;

public final class ArgUtils {
    private ArgUtils() {
    }

    public static void assertNotNull(Object arg) throws IllegalArgumentException {
        if (arg == null) {
            throw new IllegalArgumentException("argument must not be null");
        }
    }
}
