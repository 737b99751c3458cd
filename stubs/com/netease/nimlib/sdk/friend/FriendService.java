package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.core.Result;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the account's relations. Each account's
 * blacklist is kept as the app's server syncs it to the IM server (setBlack, that server's side), and the peers
 * whose messages the account muted.
 */
public class FriendService {
    private final Set<String> muted = new HashSet<>();
    private final Set<String> black = new HashSet<>();

    public synchronized boolean isInBlackList(String account) {
        return black.contains(NIMClient.getCurrentAccount() + "/" + account);
    }

    /** The IM server's side: the app's server puts peer on (or takes it off) account's blacklist. */
    public synchronized void setBlack(String account, String peer, boolean blocked) {
        if (blocked) {
            black.add(account + "/" + peer);
        } else {
            black.remove(account + "/" + peer);
        }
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
        // Settles before returning; the SDK's future settles on its server's reply.
        return Result.success(null);
    }

    public synchronized boolean isNeedMessageNotify(String account) {
        return !muted.contains(NIMClient.getCurrentAccount() + "/" + account);
    }
}
