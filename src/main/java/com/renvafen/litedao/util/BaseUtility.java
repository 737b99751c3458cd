/*
 * Locale.US keeps the result independent of the device's default locale, and a null name is
 * returned as null.
 */
package com.renvafen.litedao.util;

import java.util.Locale;

/**
 * Name handling shared by LiteDao: table and column names are kept in lower case.
 */
public class BaseUtility {
    public static String changeCase(String name) {
        return name == null ? null : name.toLowerCase(Locale.US);
    }
}
