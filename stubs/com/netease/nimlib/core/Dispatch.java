package com.netease.nimlib.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the SDK delivers its
 * observers and callbacks on the main thread; this does the same in the app's own process.
 */
public final class Dispatch {
    private Dispatch() {
    }

    private static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }

    /** Runs the task later on the main thread, as a reply from the service would arrive. */
    public static void later(Runnable task) {
        handler().post(task);
    }

    /** Runs the task now when on the main thread, else posts it there. */
    public static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler().post(task);
        }
    }
}
