package com.garlavo.liudao.event;

import com.renvafen.fragmentation.BaseFragment;
import com.meituan.robust.ChangeQuickRedirect;

/**
 *  Fragment启动帮助类
 */
public class FragmentLauncher {
    public static ChangeQuickRedirect changeQuickRedirect;
    public BaseFragment fragment;
    /**
     * -1 means not set for both containerId and requestCode. The setters return this so calls can
     * be chained.
     */
    public int containerId = -1;
    public int requestCode = -1;

    public FragmentLauncher(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public FragmentLauncher setTabIndex(int containerId) {
        this.containerId = containerId;
        return this;
    }

    public FragmentLauncher setTargetLevel(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }
}
