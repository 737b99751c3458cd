package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: a user's IM profile.
 */
public interface NimUserInfo extends UserInfo {
    GenderEnum getGenderEnum();
}
