/*
 * Gives a preview page's root view and the image view inside it.
 */
package com.renvafen.albums.preview;

import android.view.View;
import android.widget.ImageView;

/**
 * 预览图片的view
 */
public interface PreviewItem {
    View getView();

    ImageView getImageView();
}
