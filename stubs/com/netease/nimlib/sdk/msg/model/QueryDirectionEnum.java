package com.netease.nimlib.sdk.msg.model;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: which way a history query goes from its
 * anchor message.
 */
public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
