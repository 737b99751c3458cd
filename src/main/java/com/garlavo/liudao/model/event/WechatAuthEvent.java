/*
 * Plain mutable holder for a WeChat authorization code string.
 */
package com.garlavo.liudao.model.event;

public class WechatAuthEvent {
    public String code;
}
