/*
 * Pages a fixed list of prebuilt views through a ViewPager. Each page's key object is the view
 * itself, so isViewFromObject is a plain identity check. instantiateItem adds the view at the
 * given position to the container, and destroyItem removes it again. The list is kept by reference
 * and read on every call, so its size and order must not change without notifying the pager.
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
 * 表情区域分页
 */
public class EmojiPagerAdapter extends PagerAdapter {
    public static ChangeQuickRedirect changeQuickRedirect;
    private List<View> views;

    public EmojiPagerAdapter(List<View> views) {
        super();
        this.views = views;
    }

    @Override
    public int getCount() {
        // The page count is the list size, so an empty list gives a pager with no pages.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 12936, new Class[0], Integer.TYPE);
        return proxyResult.isSupported ? (Integer) proxyResult.result : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The container must be a ViewPager, or the cast throws ClassCastException. The view
        // itself is returned as the page key, which the identity check in isViewFromObject depends
        // on.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{container, new Integer(position)}, this, changeQuickRedirect, false, 12937, new Class[]{View.class, Integer.TYPE}, Object.class);
        if (proxyResult.isSupported) {
            return proxyResult.result;
        }
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The view is looked up by position in the list rather than taken from the passed object;
        // the two match only while the list keeps its order.
        if (PatchProxy.proxy(new Object[]{container, new Integer(position), object}, this, changeQuickRedirect, false, 12938, new Class[]{View.class, Integer.TYPE, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        ((ViewPager) container).removeView(views.get(position));
    }
}
