/*
 * Single observer instance held in $instance, with a private constructor so no other copy exists.
 * After the PatchProxy check, each event is forwarded to IMManager.onReceiveMessages with the
 * payload cast to List.
 */
package com.garlavo.liudao.nim;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.netease.nimlib.sdk.Observer;

import java.util.List;

public final class ChatManageHelper$$Lambda$0 implements Observer {

    public static ChangeQuickRedirect changeQuickRedirect;
    static final Observer $instance = new ChatManageHelper$$Lambda$0();

    private ChatManageHelper$$Lambda$0() {
    }

    @Override
    public void onEvent(Object obj) {
        if (!PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, 2400, new Class[]{Object.class}, Void.TYPE).isSupported) {
            IMManager.onReceiveMessages((List) obj);
        }
    }
}
