package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the future an asynchronous SDK call returns.
 */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
