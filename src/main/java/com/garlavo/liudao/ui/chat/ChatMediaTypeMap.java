/*
 * Maps MsgTypeEnum ordinals to small case numbers, with image as 1 and video as 2, for switches
 * over media messages; every other ordinal stays 0.
 */
package com.garlavo.liudao.ui.chat;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

// Switch table over MsgTypeEnum ordinals for media messages
public final class ChatMediaTypeMap {
    public static final int[] $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgTypeEnum = new int[MsgTypeEnum.values().length];

    static {
        $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgTypeEnum[MsgTypeEnum.image.ordinal()] = 1;
        $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgTypeEnum[MsgTypeEnum.video.ordinal()] = 2;
    }
}
