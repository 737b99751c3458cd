/*
 * Writes logcat messages tagged with the calling class, method and line, filtered by the global
 * level. Each public method first asks PatchProxy whether a hot patch replaces it, then builds the
 * tag through getCallerInfo and logs only when level exceeds its threshold: error above 1, warn
 * above 2, info above 3, debug above 4. Info and debug split long text into 3072-character pieces
 * under the same tag.
 */
package com.renvafen.utils;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class LogHelper {
    /**
     * Hot-patch hook passed to every PatchProxy.proxy call; when a patch claims a method, its
     * result is returned and the body below is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * With the default 0 nothing is logged; for example, level 3 lets error and warn through while
     * info and debug stay silent.
     */
    public static int level = 0;

    /**
     * Builds a tag of the form "x_log:Class.method(L:line)" for the caller of the logging method.
     */
    private static String getCallerInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 9886, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Index 0 is this method and index 1 is the public logging method, so for a direct call
        // index 2 is the caller's frame.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String tag = caller.getClassName();
        String t = "x_log";
        String callerClazzName = tag.substring(tag.lastIndexOf(".") + 1);
        tag = String.format("%s.%s(L:%d)", new Object[]{callerClazzName, caller.getMethodName(), Integer.valueOf(caller.getLineNumber())});
        if (!TextUtils.isEmpty(t)) {
            tag = t + ":" + tag;
        }
        return tag;
    }

    public static void error(String text) {
        if (PatchProxy.proxy(new Object[]{text}, (Object) null, changeQuickRedirect, true, 9887, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        String tag = getCallerInfo();
        if (level > 1) {
            Log.e(tag, text);
        }
    }

    public static void warn(String text) {
        if (PatchProxy.proxy(new Object[]{text}, (Object) null, changeQuickRedirect, true, 9888, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        String tag = getCallerInfo();
        if (level > 2) {
            Log.w(tag, text);
        }
    }

    public static void info(String text) {
        if (PatchProxy.proxy(new Object[]{text}, (Object) null, changeQuickRedirect, true, 9889, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        String tag = getCallerInfo();
        if (level > 3) {
            if (((long) text.length()) <= 3072) {
                Log.i(tag, text);
                return;
            }
            // Logcat truncates long messages, so print in chunks
            while (text.length() > 3072) {
                // For a 7000-character text this logs two 3072-character pieces, and the last 856
                // characters are printed after the loop.
                String logContent = text.substring(0, 3072);
                text = text.replace(logContent, "");
                Log.i(tag, logContent);
            }
            Log.i(tag, text);
        }
    }

    public static void debug(String text) {
        if (PatchProxy.proxy(new Object[]{text}, (Object) null, changeQuickRedirect, true, 9890, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        String tag = getCallerInfo();
        if (level > 4) {
            if (((long) text.length()) <= 3072) {
                Log.d(tag, text);
                return;
            }
            // Logcat truncates long messages, so print in chunks
            while (text.length() > 3072) {
                String logContent = text.substring(0, 3072);
                text = text.replace(logContent, "");
                Log.d(tag, logContent);
            }
            Log.d(tag, text);
        }
    }

    public static void e(String text) {
        error(text);
    }
}
