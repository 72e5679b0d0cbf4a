package com.valvotra.middleware.log.util;

public class StringUtil {

    /**
     * True for null, empty or white space only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
