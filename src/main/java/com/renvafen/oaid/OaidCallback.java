/*
 * Receives an OAID request's outcome: the identifier, or an error message.
 */
package com.renvafen.oaid;

public interface OaidCallback {

    /**
     * 请求oaid成功回调
     */
    void onSuccess(String oaid);

    /**
     * 请求oaid失败回调
     */
    void onFailure(String error);
}
