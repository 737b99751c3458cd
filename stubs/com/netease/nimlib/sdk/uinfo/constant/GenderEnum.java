package com.netease.nimlib.sdk.uinfo.constant;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: a user's gender.
 */
public enum GenderEnum {
    UNKNOWN, MALE, FEMALE
}
