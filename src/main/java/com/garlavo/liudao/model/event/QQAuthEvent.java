/*
 * Plain mutable holder for a QQ openId string, null until assigned.
 */
package com.garlavo.liudao.model.event;

public class QQAuthEvent {
    public String openId;
}
