/*
 * Shows short messages: show and showToast both hand the context and text straight to
 * UiUtils.showToast, so either name gives the same toast.
 */
package com.renvafen.utils;

import android.content.Context;

/**
 * Short messages in the app's toast.
 */
public class ToastUtil {
    public static void show(Context context, String message) {
        UiUtils.showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        UiUtils.showToast(context, message);
    }
}
