package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.core.Result;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the account's relations. The app puts
 * no one on a blacklist, so no one is on it; the peers whose messages the account muted are kept.
 */
public class FriendService {
    private final Set<String> muted = new HashSet<>();

    public boolean isInBlackList(String account) {
        return false;
    }

    public synchronized InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
        String self = NIMClient.getCurrentAccount();
        if (self == null) {
            return Result.failed(ResponseCode.RES_UNLOGIN);
        }
        if (notify) {
            muted.remove(self + "/" + account);
        } else {
            muted.add(self + "/" + account);
        }
        return Result.success(null);
    }

    public synchronized boolean isNeedMessageNotify(String account) {
        return !muted.contains(NIMClient.getCurrentAccount() + "/" + account);
    }
}
