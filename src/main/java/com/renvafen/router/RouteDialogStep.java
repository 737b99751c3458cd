package com.renvafen.router;

public interface RouteDialogStep {
    /**
     * Registers the callback this step uses.
     */
    void setCallback(RouteCallback2 callback);
}
