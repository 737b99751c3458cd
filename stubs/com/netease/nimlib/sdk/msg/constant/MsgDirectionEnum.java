package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: whether a message was sent or received.
 */
public enum MsgDirectionEnum {
    Out, In
}
