package com.renvafen.albums.photoview;

/**
 * 点击图片回调接口
 */
public interface ClickListener {
    /**
     * 点击回调函数
     */
    void onClick();
}
