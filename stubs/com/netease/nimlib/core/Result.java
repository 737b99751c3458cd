package com.netease.nimlib.core;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the future an SDK
 * call returns. It holds the outcome once the in-process service has it and hands it to the
 * callback, whichever of the two comes first.
 */
public class Result<T> implements AbortableFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private boolean aborted;
    private int code;
    private T value;
    private Throwable exception;

    public static <T> Result<T> success(T value) {
        Result<T> result = new Result<>();
        result.complete(ResponseCode.RES_SUCCESS, value, null);
        return result;
    }

    public static <T> Result<T> failed(int code) {
        Result<T> result = new Result<>();
        result.complete(code, null, null);
        return result;
    }

    public synchronized void complete(int code, T value, Throwable exception) {
        if (done) {
            return;
        }
        this.done = true;
        this.code = code;
        this.value = value;
        this.exception = exception;
        deliver();
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        deliver();
    }

    @Override
    public synchronized boolean abort() {
        if (done) {
            return false;
        }
        aborted = true;
        complete(ResponseCode.RES_EXCEPTION, null, new IllegalStateException("aborted"));
        return true;
    }

    public synchronized boolean isAborted() {
        return aborted;
    }

    private void deliver() {
        if (!done || callback == null) {
            return;
        }
        RequestCallback<T> target = callback;
        callback = null;
        if (exception != null) {
            target.onException(exception);
        } else if (code == ResponseCode.RES_SUCCESS) {
            target.onSuccess(value);
        } else {
            target.onFailed(code);
        }
    }
}
