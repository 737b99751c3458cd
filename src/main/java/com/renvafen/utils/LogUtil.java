/*
 * The method i hands its message unchanged to LogHelper.info.
 */
package com.renvafen.utils;

/**
 * Logging under the name LogUtil.
 */
public class LogUtil {
    public static void i(String msg) {
        LogHelper.info(msg);
    }
}
