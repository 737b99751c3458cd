/*
 * Keeps the text after the last dot, so a.b.Item gives Item; a dotless name comes back whole.
 */
package com.renvafen.litedao.util;

/**
 * Table naming: a table is named after its class's simple name.
 */
public class DBUtility {
    public static String getTableNameByClassName(String className) {
        if (className == null) return null;
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
