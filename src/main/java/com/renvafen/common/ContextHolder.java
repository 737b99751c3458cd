/*
 * init stores the application context when there is one, or else the given context. Each later
 * call replaces the stored value.
 */
package com.renvafen.common;

import android.content.Context;

/**
 * Keeps the application context for library code that has no context of its own.
 */
public class ContextHolder {
    private static Context context;

    public static void init(Context context) {
        ContextHolder.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
