package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: a callback that gets every outcome in one
 * method: the response code, the result on success and the exception if one was thrown.
 */
public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {
    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T result) {
        onResult(ResponseCode.RES_SUCCESS, result, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        onResult(ResponseCode.RES_EXCEPTION, null, exception);
    }
}
