/*
 * Callback handed an ImageView and two float coordinates when the image scales.
 */
package com.renvafen.albums.photoview;

import android.widget.ImageView;

public interface ImageScaleListener {
    void onImageScale(ImageView imageView, float x, float y);
}
