package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.core.Observers;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: registration of the profile-update
 * observers (no profile changes happen in the in-process service).
 */
public class UserServiceObserve {
    private final Observers<List<NimUserInfo>> userInfoUpdate = new Observers<>();

    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        userInfoUpdate.register(observer, register);
    }
}
