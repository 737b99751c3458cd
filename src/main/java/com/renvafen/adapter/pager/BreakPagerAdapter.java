/*
 * Forwards the generic base's getLayoutRes, getViewType and bindView to getItemLayoutId,
 * getItemViewType and convert. The forwarders are final, so subclasses can only override the
 * renamed hooks. Items are typed as Object, so convert must cast each one itself, and the
 * remaining methods here only forward to base members under other names.
 */
package com.renvafen.adapter.pager;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.renvafen.adapter.pager.holder.PagerViewHolder;

import java.util.List;

/**
 * The page-caching pager adapter of com.renvafen.pager under the hook names its subclasses
 * override: {@link #getItemLayoutId}, {@link #getItemViewType} and {@link #convert}.
 */
public abstract class BreakPagerAdapter extends com.renvafen.pager.BreakPagerAdapter<Object> {
    protected Context mContext;

    public BreakPagerAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @LayoutRes
    public abstract int getItemLayoutId(int position);

    public abstract void convert(PagerViewHolder holder, Object item, int position);

    /**
     * By default every position returns 0, so all pages share one view type until a subclass
     * overrides this.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final int getLayoutRes(int position) {
        return getItemLayoutId(position);
    }

    @Override
    public final int getViewType(int position) {
        return getItemViewType(position);
    }

    @Override
    public final void bindView(PagerViewHolder holder, Object item, int position) {
        convert(holder, item, position);
    }

    /**
     * The cast checks no element types. A list of the wrong kind fails only later, at the cast
     * inside convert.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<?> data) {
        setItems((List<Object>) data);
    }

    /** True while notifyDataSetChanged runs. */
    public boolean isDataChanged() {
        return isNotifying();
    }

    public int getPositionOfView(View view) {
        return getPosition(view);
    }
}
