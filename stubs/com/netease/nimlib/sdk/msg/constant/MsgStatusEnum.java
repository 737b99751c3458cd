package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: a message's status.
 */
public enum MsgStatusEnum {
    draft, sending, success, fail, read, unread
}
