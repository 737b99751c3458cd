/*
 * Routes onReady into onContinue, which does nothing unless an implementer overrides it.
 */
package com.renvafen.router;

/**
 * A RouteCallback2 whose last step is onContinue.
 */
public interface InterceptorCallback extends RouteCallback2 {
    @Override
    default void onReady() { onContinue(); }

    default void onContinue() { }
}
