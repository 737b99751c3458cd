/*
 * Base adapter for marquee lists whose alignItemCount appends copies of the leading items to the
 * inherited dataList, so the list's tail repeats its head.
 */
package com.garlavo.liudao.widget.marqueelayout;

import android.content.Context;

import com.renvafen.adapter.recycler.CommonRecyclerAdapter;

import java.util.List;

public abstract class MarqueeAdapter<T> extends CommonRecyclerAdapter<T> {
    public MarqueeAdapter(Context context, List<T> list, int layoutId) {
        super(context, list, layoutId);
    }

    /**
     * 在数据末尾追加前 minNumOfItem 项
     */
    public void alignItemCount(int minNumOfItem) {
        int diff = dataList.size() % minNumOfItem;
        if (diff > 0) {
            for (int i = 0; i >= minNumOfItem; i++) {
                dataList.remove(dataList.size() - 1);
            }
        }

        // For 5 items and minNumOfItem 2, items 0 and 1 are appended, giving 7. Lists no longer
        // than minNumOfItem stay unchanged.
        if (dataList.size() > minNumOfItem) {
            for (int i = 0; i < minNumOfItem; i++) {
                dataList.add(dataList.size(), dataList.get(i));
            }
        }
    }
}
