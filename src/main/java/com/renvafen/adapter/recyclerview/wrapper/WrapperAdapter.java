/*
 * Maps each of its setters one-to-one onto a differently named parent setter, so callers configure
 * the wrapper without the parent's naming. It also routes the parent's bindLoadingView into two
 * empty hooks.
 */
package com.renvafen.adapter.recyclerview.wrapper;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The load-more wrapper under the names its list callers use: footer state 0 is load more (the
 * row asks the listener for the next page), 1 is the empty "no more" row, 2 is the failed row
 * that retries on a tap.
 */
public class WrapperAdapter extends com.renvafen.recycler.WrapperAdapter {
    public WrapperAdapter(Context context, RecyclerView.Adapter innerAdapter) {
        super(context, innerAdapter);
    }

    public void setFooterState(int state) {
        // The state is passed on unchanged, with no range check here.
        setLoadMoreState(state);
    }

    public void setLoadMoreLayout(@LayoutRes int layoutId) {
        setHeaderResId(layoutId);
    }

    public void setEmptyLayout(@LayoutRes int layoutId) {
        setFooterResId(layoutId);
    }

    public void setFailedLayout(@LayoutRes int layoutId) {
        setRetryResId(layoutId);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        setLoadMoreListener(listener);
    }

    @Override
    public void bindLoadingView(View loadingView) {
        // Both hooks receive the same view, onBindEmptyView first; overriding either one is enough
        // to fill the row.
        onBindEmptyView(loadingView);
        bindEmptyMoreView(loadingView);
    }

    /** Fills the empty "no more" row. */
    public void onBindEmptyView(View view) {
    }

    public void bindEmptyMoreView(View view) {
    }
}
