/*
 * Validates user input; at present only phone numbers, checked against one precompiled pattern.
 */
package com.renvafen.utils;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class ValidateUtils {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /** True for an 11-digit mainland mobile number. */
    public static boolean isMobile(String s) {
        // Null gives false before the matcher is reached. matches() needs the whole string to fit:
        // "12345678901" passes, while "2345678901", a 12-digit string or one with a space fails.
        return s != null && MOBILE.matcher(s).matches();
    }
}
