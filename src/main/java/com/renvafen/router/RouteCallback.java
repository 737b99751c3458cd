package com.renvafen.router;

import android.support.v4.app.Fragment;

/**
 * Callers get the fragment passed in and decide what binding it means.
 * Router calls onResult; each default hands the fragment on to the next name, so an
 * implementation overrides whichever one of these names it uses.
 */
public interface RouteCallback {
    default void onResult(Fragment fragment) { onRoute(fragment); }

    default void onRoute(Fragment fragment) { onFound(fragment); }

    default void onFound(Fragment fragment) { onFragment(fragment); }

    default void onFragment(Fragment fragment) { onRouted(fragment); }

    default void onRouted(Fragment fragment) { onNavigated(fragment); }

    default void onNavigated(Fragment fragment) { bindFragment(fragment); }

    default void bindFragment(Fragment fragment) { }
}
