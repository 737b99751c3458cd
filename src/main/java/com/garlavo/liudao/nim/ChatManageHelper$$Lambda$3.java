/*
 * Single observer instance held in $instance, with a private constructor. Each event payload is
 * cast to StatusCode and passed to IMManager.onUserStatusChanged, unless a patch takes over.
 */
package com.garlavo.liudao.nim;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public final class ChatManageHelper$$Lambda$3 implements Observer {

    public static ChangeQuickRedirect changeQuickRedirect;
    static final Observer $instance = new ChatManageHelper$$Lambda$3();

    private ChatManageHelper$$Lambda$3() {
    }

    @Override
    public void onEvent(Object obj) {
        if (!PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, 2403, new Class[]{Object.class}, Void.TYPE).isSupported) {
            IMManager.onUserStatusChanged((StatusCode) obj);
        }
    }
}
