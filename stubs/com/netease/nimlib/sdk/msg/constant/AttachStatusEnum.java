package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the transfer state of a message's file.
 */
public enum AttachStatusEnum {
    def, transferring, transferred, fail
}
