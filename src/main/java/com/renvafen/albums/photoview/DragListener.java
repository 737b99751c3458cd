package com.renvafen.albums.photoview;

/**
 * 滑动回调接口
 */
public interface DragListener {

    /**
     * 滑动
     */
    void onDrag(float dx, float dy);
}
