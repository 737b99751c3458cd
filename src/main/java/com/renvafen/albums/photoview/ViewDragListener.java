package com.renvafen.albums.photoview;

import android.view.View;

/**
 * View滑动回调接口
 */
public interface ViewDragListener {
    /**
     * View滑动
     */
    void onViewDrag(View v, float dx, float dy);
}
