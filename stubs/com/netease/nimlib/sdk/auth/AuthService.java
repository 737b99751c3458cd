package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NIMClient;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: logs the account out of the in-process
 * service.
 */
public class AuthService {
    public void logout() {
        NIMClient.logout();
    }
}
