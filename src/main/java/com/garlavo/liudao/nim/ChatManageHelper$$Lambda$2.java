/*
 * Single observer instance held in $instance, with a private constructor. Each event is cast to
 * CustomNotification and passed to IMManager.handleCustomNotification; a payload of any other type
 * throws ClassCastException.
 */
package com.garlavo.liudao.nim;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

public final class ChatManageHelper$$Lambda$2 implements Observer {

    public static ChangeQuickRedirect changeQuickRedirect;
    static final Observer $instance = new ChatManageHelper$$Lambda$2();

    private ChatManageHelper$$Lambda$2() {
    }

    @Override
    public void onEvent(Object obj) {
        if (!PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, 2402, new Class[]{Object.class}, Void.TYPE).isSupported) {
            IMManager.handleCustomNotification((CustomNotification) obj);
        }
    }
}
