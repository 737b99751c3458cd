/*
 * Connects the parent adapter's item-layout hook to the abstract getLayoutId, so a subclass gives
 * each position's layout resource in one method.
 */
package com.renvafen.adapter.pager;

import android.content.Context;
import android.support.annotation.LayoutRes;

/**
 * The page-caching pager adapter for subclasses whose layout hook is {@link #getLayoutId}.
 */
public abstract class CommonPagerAdapter extends BreakPagerAdapter {
    public CommonPagerAdapter(Context context) {
        super(context);
    }

    @LayoutRes
    public abstract int getLayoutId(int position);

    @Override
    public final int getItemLayoutId(int position) {
        return getLayoutId(position);
    }
}
