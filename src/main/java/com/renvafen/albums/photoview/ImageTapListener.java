/*
 * Callback handed the ImageView that was tapped.
 */
package com.renvafen.albums.photoview;

import android.widget.ImageView;

/**
 * 点击图片回调接口
 */
public interface ImageTapListener {
    void onImageTap(ImageView imageView);
}
