/*
 * Thin wrappers over android.util.Log that write info, debug and error messages under one shared
 * tag.
 */
package com.renvafen.oaid;

import android.util.Log;

public final class OaidLog {

    private static final String TAG = "OAID: ";

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
