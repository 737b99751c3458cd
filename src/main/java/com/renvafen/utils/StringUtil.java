/*
 * Checks strings: the emptiness tests go to StringUtils, and a digits-only test is done here.
 */
package com.renvafen.utils;

/**
 * String checks under the name StringUtil.
 */
public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return StringUtils.isNotEmpty(s);
    }

    /** True for a non-empty string of decimal digits. */
    public static boolean isNumber(CharSequence s) {
        // Whatever StringUtils.isEmpty counts as empty fails first. After that, each char must
        // pass Character.isDigit, so "007" is true and "-1", "1.5" and " 1" are false. Digits of
        // other scripts also pass.
        if (isEmpty(s)) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }
}
