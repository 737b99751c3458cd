/*
 * Shows a fixed list of prebuilt Views as ViewPager pages. instantiateItem adds the view at a
 * position to the pager and returns that same view as the page key, and destroyItem removes it
 * again. isViewFromObject then matches pages by identity.
 */
package com.netease.nimui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

/**
 * ViewPager页卡Adapter
 */
public class ViewListPagerAdapter extends PagerAdapter {

    public static ChangeQuickRedirect changeQuickRedirect;
    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        // The container must be a ViewPager because it is cast, and the page to remove is looked
        // up again by position in views.
        if (!PatchProxy.proxy(new Object[]{arg0, new Integer(arg1), arg2}, this, changeQuickRedirect, false, 10393, new Class[]{View.class, Integer.TYPE, Object.class}, Void.TYPE).isSupported) {
            ((ViewPager) arg0).removeView(this.views.get(arg1));
        }
    }

    @Override
    public int getCount() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10391, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        // The page count follows the list's current size; the list is the one passed in.
        return this.views.size();
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{arg0, new Integer(arg1)}, this, changeQuickRedirect, false, 10392, new Class[]{View.class, Integer.TYPE}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        ((ViewPager) arg0).addView(this.views.get(arg1));
        // Returning the view itself as the key is what lets isViewFromObject compare by reference.
        return this.views.get(arg1);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
