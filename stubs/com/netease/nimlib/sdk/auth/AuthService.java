package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.core.Result;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: logs the account in to and out of the
 * in-process service.
 */
public class AuthService {
    /** Succeeds with the given info once the account is logged in; an empty account or token fails. */
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        // Settles before returning; the SDK's login future settles on its server's reply.
        return NIMClient.login(info) ? Result.success(info) : Result.failed(ResponseCode.RES_EXCEPTION);
    }

    public void logout() {
        NIMClient.logout();
    }
}
