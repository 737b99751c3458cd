/*
 * Null-tolerant checks on CharSequence values: emptiness, blankness and content equality.
 * isNotEmpty is the negation of isEmpty, and isSameString simply delegates to isEqual.
 */
package com.renvafen.utils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class StringUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * A null and a zero-length sequence are both empty; a string of spaces is not, see isBlank.
     */
    public static boolean isEmpty(CharSequence str) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{str}, (Object) null, changeQuickRedirect, true, 9921, new Class[]{CharSequence.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{a, b}, (Object) null, changeQuickRedirect, true, 9923, new Class[]{CharSequence.class, CharSequence.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        } else if (a == b) {
            return true;
        } else {
            if (a == null || b == null) {
                return false;
            }
            int length = a.length();
            if (length != b.length()) {
                return false;
            }
            // Two Strings use String.equals; mixed types are compared char by char, so a
            // StringBuilder holding ab equals the String ab even though their equals methods would
            // say no.
            if ((a instanceof String) && (b instanceof String)) {
                return a.equals(b);
            }
            for (int i = 0; i < length; i++) {
                if (a.charAt(i) != b.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
    }

    public static boolean isNotEmpty(CharSequence str) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{str}, (Object) null, changeQuickRedirect, true, 9922, new Class[]{CharSequence.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        if (str == null || str.length() <= 0) {
            return false;
        }
        return true;
    }

    public static boolean isBlank(CharSequence str) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{str}, (Object) null, changeQuickRedirect, true, 9924, new Class[]{CharSequence.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        } else if (str == null || str.length() == 0) {
            return true;
        } else {
            int len = str.length();
            for (int i = 0; i < len; i++) {
                // Character.isWhitespace rejects no-break spaces such as U+00A0, so a string of
                // them is not blank, while null and empty input are.
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    public static boolean isSameString(CharSequence a, CharSequence b) {
        return isEqual(a, b);
    }
}
