/*
 * Both getters always return null, so callers get no server addresses and no app key from here.
 */
package com.garlavo.liudao.nim;

import com.netease.nimlib.sdk.ServerAddresses;

/**
 * 私有化部署的云信服务器地址和AppKey
 * The app ships no private IM deployment: there are no server addresses and no app key of its
 * own, so IMManager leaves the SDK's defaults in place.
 */
public class RouteRegister {

    public static ServerAddresses getServerAddresses() {
        return null;
    }

    public static String getAppKey() {
        return null;
    }
}
