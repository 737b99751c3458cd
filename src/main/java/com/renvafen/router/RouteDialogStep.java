package com.renvafen.router;

/**
 * A step run before a route (Router calls intercept). A step overrides one of intercept, execute
 * or check and calls proceed on the callback when the route may go on; a step that overrides none
 * lets it go on.
 */
public interface RouteDialogStep {
    /**
     * Registers the callback this step uses, and runs the step with it.
     */
    default void setCallback(RouteCallback2 callback) { intercept(callback); }

    default void onAuthorized(RouteCallback2 callback) { intercept(callback); }

    default void intercept(RouteCallback2 callback) { execute(callback); }

    default void execute(RouteCallback2 callback) { check(callback); }

    default void check(RouteCallback2 callback) { callback.proceed(); }
}
