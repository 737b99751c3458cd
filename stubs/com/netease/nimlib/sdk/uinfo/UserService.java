package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.core.Result;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: user profiles. Profiles live on the IM
 * server, where the app's own server writes them; the in-process service has none, so a lookup
 * finds nothing and a fetch answers an empty list, as the service does for unknown accounts.
 */
public class UserService {
    public NimUserInfo getUserInfo(String account) {
        return null;
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        return Result.<List<NimUserInfo>>success(new ArrayList<NimUserInfo>());
    }
}
