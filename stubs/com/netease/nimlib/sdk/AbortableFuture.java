package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: a future whose transfer can be aborted.
 */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
