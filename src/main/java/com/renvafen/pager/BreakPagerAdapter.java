/*
 * Backs a ViewPager with a list of items: each page is built through PagerViewHolder from the
 * subclass's layout for its position, then handed with its item to bindView. Pages removed in
 * destroyItem go into a small LRU cache keyed by position, and that cached view is offered back to
 * PagerViewHolder.create when the same position is instantiated again. notifyDataSetChanged
 * empties that cache and raises the notifying flag, so pages dropped during the refresh are not
 * cached. Several methods first ask the patch proxy, and when its result reports isSupported, that
 * result replaces the method's own body.
 */
package com.renvafen.pager;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;

import com.renvafen.adapter.pager.holder.PagerViewHolder;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

public abstract class BreakPagerAdapter<T> extends PagerAdapter {
    /**
     * Patch hook passed to every PatchProxy.proxy call in this class; while a result is not
     * isSupported, the method runs its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    protected Context context;
    private List<T> items;
    /**
     * True only while notifyDataSetChanged is inside super.notifyDataSetChanged; destroyItem reads
     * it to decide whether to cache.
     */
    private boolean notifying;
    /**
     * Views keyed by page position; with LruCache's default entry size of one, at most ten are
     * held and the least recently used is dropped first.
     */
    private LruCache<Integer, View> viewCache;

    /**
     * Runs on every instantiateItem, whether the holder wraps a cached view or a new one, so it
     * must fully overwrite any earlier binding.
     */
    public abstract void bindView(PagerViewHolder pagerViewHolder, T t, int i);

    @LayoutRes
    public abstract int getLayoutRes(int i);


    public BreakPagerAdapter(Context context) {
        this.viewCache = new LruCache<>(10);
        this.context = context;
    }



    /**
     * Stores the list reference as given; the pager only sees a new list after
     * notifyDataSetChanged is called.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Default single type for every position; subclasses may override it.
     */
    public int getViewType(int position) {
        return 0;
    }

    public List<T> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8799, new Class[0], Integer.TYPE);
        // A null list counts as zero pages, so the pager is never told there is a position for
        // getItem to read.
        return result.isSupported ? ((Integer) result.result).intValue() : this.items == null ? 0 : this.items.size();
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{container, new Integer(position)}, this, changeQuickRedirect, false, 8800, new Class[]{ViewGroup.class, Integer.TYPE}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        // LruCache.get returns null when nothing is cached for this position, so create receives
        // either the earlier page view or null.
        PagerViewHolder holder = PagerViewHolder.create(this.context, (View) this.viewCache.get(Integer.valueOf(position)), container, getLayoutRes(position), position);
        bindView(holder, getItem(position), position);
        View view = holder.getItemView();
        container.addView(view);
        // The page view itself is the key object returned to the pager, which is why
        // isViewFromObject compares by identity.
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (!PatchProxy.proxy(new Object[]{container, new Integer(position), object}, this, changeQuickRedirect, false, 8801, new Class[]{ViewGroup.class, Integer.TYPE, Object.class}, Void.TYPE).isSupported) {
            View view = (View) object;
            container.removeView(view);
            // Views detached during a refresh are not cached, since the cache was just emptied and
            // they were bound to the old items.
            if (!this.notifying) {
                this.viewCache.put(Integer.valueOf(position), view);
            }
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public T getItem(int position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 8803, new Class[]{Integer.TYPE}, Object.class);
        // Throws when no list was set; position must lie in 0..size-1.
        return result.isSupported ? (T) result.result : this.items.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8802, new Class[0], Void.TYPE).isSupported) {
            // Evicting before the refresh means no page built afterwards reuses a view bound to
            // the old items.
            this.viewCache.evictAll();
            this.notifying = true;
            super.notifyDataSetChanged();
            this.notifying = false;
        }
    }

    public boolean isNotifying() {
        return this.notifying;
    }

    public int getPosition(View parent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent}, this, changeQuickRedirect, false, 8804, new Class[]{View.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        Object tag = parent.getTag();
        // Returns -1 for any view whose tag is not a PagerViewHolder.
        return tag instanceof PagerViewHolder ? ((PagerViewHolder) tag).getPosition() : -1;
    }
}
