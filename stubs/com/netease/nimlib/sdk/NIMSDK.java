package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: shortcuts to NIMClient.getService.
 */
public class NIMSDK {
    public static MsgService getMsgService() {
        return NIMClient.getService(MsgService.class);
    }

    public static MsgServiceObserve getMsgServiceObserve() {
        return NIMClient.getService(MsgServiceObserve.class);
    }

    public static AuthService getAuthService() {
        return NIMClient.getService(AuthService.class);
    }

    public static AuthServiceObserver getAuthServiceObserve() {
        return NIMClient.getService(AuthServiceObserver.class);
    }

    public static UserService getUserService() {
        return NIMClient.getService(UserService.class);
    }

    public static UserServiceObserve getUserServiceObserve() {
        return NIMClient.getService(UserServiceObserve.class);
    }

    public static FriendService getFriendService() {
        return NIMClient.getService(FriendService.class);
    }
}
