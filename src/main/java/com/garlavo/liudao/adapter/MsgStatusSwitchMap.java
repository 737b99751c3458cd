package com.garlavo.liudao.adapter;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

/**
 * 消息状态切换映射图
 */
public final class MsgStatusSwitchMap {
    /**
     * Indexed by MsgStatusEnum ordinal. fail maps to 1 and sending to 2; every other status stays
     * 0, so a switch on this table falls to its default branch for them.
     */
    public static final int[] $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgStatusEnum = new int[MsgStatusEnum.values().length];

    static {
        $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgStatusEnum[MsgStatusEnum.fail.ordinal()] = 1;
        $SwitchMap$com$netease$nimlib$sdk$msg$constant$MsgStatusEnum[MsgStatusEnum.sending.ordinal()] = 2;
    }
}
