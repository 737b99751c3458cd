package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the response codes of SDK calls.
 */
public interface ResponseCode {
    /** success */
    int RES_SUCCESS = 200;
    /** the target (message, file or account) does not exist */
    int RES_ENONEXIST = 404;
    /** the call needs a logged-in account */
    int RES_UNLOGIN = 408;
    /** a local exception */
    int RES_EXCEPTION = 1000;
}
