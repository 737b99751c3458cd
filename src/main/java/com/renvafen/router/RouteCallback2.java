package com.renvafen.router;

public interface RouteCallback2 {
    /**
     * Takes no arguments, so it only signals readiness.
     */
    void onReady();
}
