/*
 * Starts routed fragments through a supplied ExtraTransaction with R.anim.no_anim as both enter
 * and exit animation. Unlike the parent's onRoute it skips trackEnter and the callback and ignores
 * tabIndex, targetLevel and replace.
 */
package com.garlavo.liudao.router;

import android.support.v4.app.Fragment;

import com.garlavo.liudao.R;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.fragmentation.ExtraTransaction;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 无动画启动Fragment
 */
public class FragmentStarter extends FragmentRouter {

    public static ChangeQuickRedirect changeQuickRedirect;
    private ExtraTransaction transaction;

    public FragmentStarter(ExtraTransaction transaction) {
        this.transaction = transaction;
    }

    /** Starts the fragment from the given one. */
    public FragmentStarter(BaseFragment from) {
        // Delegates to the transaction constructor using the given fragment's own
        // extraTransaction().
        this(from.extraTransaction());
    }

    @Override
    public void onRoute(Fragment fragment) {
        if (PatchProxy.proxy(new Object[]{fragment}, this, changeQuickRedirect, false, 2505, new Class[]{Fragment.class}, Void.TYPE).isSupported || !(fragment instanceof BaseFragment)) {
            return;
        }
        currentFragment = (BaseFragment) fragment;
        transaction.setCustomAnimations(R.anim.no_anim, R.anim.no_anim).start(currentFragment);
    }
}
