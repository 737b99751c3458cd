/*
 * Base activity that installs a SkinLayoutFactory, built around the subclass's ViewFactory, as the
 * factory of the activity's layout inflater. It also registers itself with SkinManager from
 * onCreate until onDestroy. Subclasses supply createViewFactory and implement refreshSkin from
 * Skinnable.
 */
package com.renvafen.skinloader.base;

import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;

import com.renvafen.fragmentation.BaseActivity;
import com.renvafen.skinloader.SkinLayoutFactory;
import com.renvafen.skinloader.SkinManager;
import com.renvafen.skinloader.c.Skinnable;
import com.renvafen.skinloader.view.ViewFactory;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 自定义皮肤Activity
 */

public abstract class SkinBaseActivity extends BaseActivity implements Skinnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 皮肤布局加载器
     */
    protected SkinLayoutFactory skinFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 9675, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 9675, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        //设置view加载工厂
        skinFactory = new SkinLayoutFactory(createViewFactory());
        // This must run before super.onCreate and any setContentView. LayoutInflater accepts a
        // factory only once and throws IllegalStateException if one is already set, and views
        // inflated earlier would not pass through skinFactory.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), skinFactory);
        super.onCreate(savedInstanceState);
        // Added after the superclass has finished creating the activity.
        SkinManager.getInstance().addListener(this);
    }

    /**
     * 创建自定义的view加载工厂类
     */
    public abstract ViewFactory createViewFactory();

    @Override
    public void onDestroy() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9676, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 9676, new Class[0], Void.TYPE);
            return;
        }
        super.onDestroy();
        // Pairs with the addListener call in onCreate.
        SkinManager.getInstance().removeListener(this);
    }
}
