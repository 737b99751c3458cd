package com.renvafen.router;

/**
 * Lets a route step go on. A step calls proceed (or onResult); each default hands on to the next
 * name, so whichever one an implementation overrides runs.
 */
public interface RouteCallback2 {
    default void proceed() { onResult(); }

    default void onResult() { onCallback(); }

    default void onCallback() { onAllowed(); }

    default void onAllowed() { onReady(); }

    /**
     * Takes no arguments, so it only signals readiness.
     */
    default void onReady() { }
}
