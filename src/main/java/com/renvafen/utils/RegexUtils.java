/*
 * Validates strings against fixed patterns: eleven-digit phone numbers with set prefixes, e-mail
 * addresses, digit-only text, and text made wholly of CJK characters or punctuation. Each pattern
 * is compiled on every call, and isChineseString walks the string through isChineseChar.
 */
package com.renvafen.utils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.regex.Pattern;

public class RegexUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static boolean isPhoneNumber(String phone) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{phone}, (Object) null, changeQuickRedirect, true, 9976, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // Flag 2 is Pattern.CASE_INSENSITIVE. The number must be 11 digits: a prefix from 130–159
        // or 170–199, or exactly 166, then eight digits, so 166 plus eight digits matches while
        // 161 plus eight does not.
        return Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(166)|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$", 2).matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{email}, (Object) null, changeQuickRedirect, true, 9978, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // The local part starts with a letter or digit and needs at least one more, optionally
        // joined by single separators; the domain needs one or more dotted labels and a final run
        // of two or more letters.
        return Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$").matcher(email).matches();
    }

    public static boolean isNumeric(String number) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{number}, (Object) null, changeQuickRedirect, true, 9980, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // matches() needs the whole string to be digits, and * allows zero of them, so an empty
        // string returns true while "-1" or "1.5" return false.
        return Pattern.compile("[0-9]*").matcher(number).matches();
    }

    // CJK ideographs and CJK/full-width punctuation count as Chinese
    private static boolean isChineseChar(char c) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Character(c)}, (Object) null, changeQuickRedirect, true, 9981, new Class[]{Character.TYPE}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS && ub != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS && ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A && ub != Character.UnicodeBlock.GENERAL_PUNCTUATION && ub != Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION && ub != Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return false;
        }
        return true;
    }

    public static boolean isChineseString(String strName) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{strName}, (Object) null, changeQuickRedirect, true, 9982, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // An empty string skips the loop and returns true; each char is checked alone, so a
        // character outside the Basic Multilingual Plane, stored as a surrogate pair, fails.
        for (char cTemp : strName.toCharArray()) {
            if (!isChineseChar(cTemp)) {
                return false;
            }
        }
        return true;
    }
}
