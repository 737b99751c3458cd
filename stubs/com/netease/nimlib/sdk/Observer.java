package com.netease.nimlib.sdk;

import java.io.Serializable;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: an event listener registered with the
 * observe* calls of the services.
 */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
