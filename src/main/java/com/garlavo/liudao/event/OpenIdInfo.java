package com.garlavo.liudao.event;

/**
 * QQ登录授权事件通知
 */
public class OpenIdInfo {
    /**
     * Stays null until set by the QQ login listener before posting.
     */
    public String openId;
}
