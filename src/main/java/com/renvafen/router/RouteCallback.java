package com.renvafen.router;

import android.support.v4.app.Fragment;

/**
 * Callers get the fragment passed in and decide what binding it means.
 */
public interface RouteCallback {
    void bindFragment(Fragment fragment);
}
