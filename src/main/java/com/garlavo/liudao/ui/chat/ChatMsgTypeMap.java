/*
 * Holds two lookup arrays indexed by MsgTypeEnum ordinal, each sized to the whole enum so any
 * value can be looked up; entries not set in the static block stay 0, which matches no case.
 */
package com.garlavo.liudao.ui.chat;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

// Switch tables over MsgTypeEnum ordinals
public final class ChatMsgTypeMap {
    /**
     * image, video, location and custom map to cases 1 through 4, in that order.
     */
    public static final int[] $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgTypeEnum = new int[MsgTypeEnum.values().length];
    /**
     * A separate table in which only text is set, to 1; it is created and filled in the static
     * block after the first table.
     */
    public static final int[] $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgTypeEnum$;

    static {
        $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgTypeEnum[MsgTypeEnum.image.ordinal()] = 1;
        $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgTypeEnum[MsgTypeEnum.video.ordinal()] = 2;
        $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgTypeEnum[MsgTypeEnum.location.ordinal()] = 3;
        $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgTypeEnum[MsgTypeEnum.custom.ordinal()] = 4;
        $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgTypeEnum$ = new int[MsgTypeEnum.values().length];
        $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgTypeEnum$[MsgTypeEnum.text.ordinal()] = 1;
    }
}
