package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the kind of a message.
 */
public enum MsgTypeEnum {
    undef, text, image, audio, video, location, file, notification, tip, custom
}
