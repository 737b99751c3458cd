/*
 * Plain mutable holder pairing an instant-messaging message with an int type.
 */
package com.garlavo.liudao.model.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatMessageEvent {
    public IMMessage message;
    public int type;
}
