package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.core.Observers;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: registration of the online-status observers.
 */
public class AuthServiceObserver {
    private final Observers<StatusCode> onlineStatus = new Observers<>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        onlineStatus.register(observer, register);
    }

    public void notifyStatus(StatusCode code) {
        onlineStatus.notify(code);
    }
}
