/*
 * Re-exports the one-layout list adapter under this package; the constructor passes context, data
 * and layout id straight through.
 */
package com.renvafen.adapter.recycler;

import android.content.Context;

import java.util.List;

/**
 * The one-layout list adapter under this package's name.
 */
public class CommonRecyclerAdapter<T> extends com.renvafen.adapter.recyclerview.CommonRecyclerAdapter<T> {
    public CommonRecyclerAdapter(Context context, List<T> data, int layoutId) {
        super(context, data, layoutId);
    }
}
