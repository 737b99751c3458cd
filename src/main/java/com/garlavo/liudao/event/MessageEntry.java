package com.garlavo.liudao.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Pairs a message with a count. The message may be null.
 */
public class MessageEntry {
    public IMMessage message;
    public int count;
}
