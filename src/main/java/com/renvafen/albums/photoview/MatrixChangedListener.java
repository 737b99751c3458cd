/*
 * Callback handed a RectF each time the matrix changes.
 */
package com.renvafen.albums.photoview;

import android.graphics.RectF;

public interface MatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
