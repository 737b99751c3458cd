/*
 * Single observer instance held in $instance, with a private constructor. After the PatchProxy
 * check, each event payload is cast to List and handed to IMManager.cacheUserInfos.
 */
package com.garlavo.liudao.nim;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.netease.nimlib.sdk.Observer;

import java.util.List;

public final class ChatManageHelper$$Lambda$1 implements Observer {

    public static ChangeQuickRedirect changeQuickRedirect;
    static final Observer $instance = new ChatManageHelper$$Lambda$1();

    private ChatManageHelper$$Lambda$1() {
    }

    @Override
    public void onEvent(Object obj) {
        if (!PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, 2401, new Class[]{Object.class}, Void.TYPE).isSupported) {
            IMManager.cacheUserInfos((List) obj);
        }
    }
}
