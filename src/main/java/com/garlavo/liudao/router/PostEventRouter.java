/*
 * Opens routed fragments indirectly by posting a FragmentLauncher on RxBus, carrying the tabIndex
 * and targetLevel set on this router; replace and hostFragment are not used.
 */
package com.garlavo.liudao.router;

import android.support.v4.app.Fragment;

import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.event.FragmentLauncher;
import com.renvafen.fragmentation.BaseFragment;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 通过事件总线发送事件来打开Fragment
 */
public class PostEventRouter extends FragmentRouter {

    public static ChangeQuickRedirect changeQuickRedirect;

    public PostEventRouter() {
    }

    public PostEventRouter(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onRoute(Fragment fragment) {
        if (PatchProxy.proxy(new Object[]{fragment}, this, changeQuickRedirect, false, 2508, new Class[]{Fragment.class}, Void.TYPE).isSupported || !(fragment instanceof BaseFragment)) {
            return;
        }
        // trackEnter runs before posting, so the UserHomeFragment argument is set before any
        // receiver starts the fragment.
        trackEnter(fragment);//添加统计
        currentFragment = (BaseFragment) fragment;
        RxBus.getInstance().post(new FragmentLauncher(currentFragment)
                .setTabIndex(tabIndex)
                .setTargetLevel(targetLevel));
        // Fires right after posting, independent of any result from whoever receives the event.
        if (callback != null) callback.onComplete();
    }
}
