/*
 * One maker-specific way to check OAID support and deliver the identifier through a callback.
 */
package com.renvafen.oaid;

public interface OaidSource {

    /**
     * 是否支持获取oaid
     */
    boolean isSupported();

    /**
     * 获取oaid
     */
    void getOaid(OaidCallback callback);
}
