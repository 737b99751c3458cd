/*
 * Callback handed a scale factor and the focus point's x and y.
 */
package com.renvafen.albums.photoview;

public interface ScaleListener {

    void onScaleChanged(float scaleFactor, float focusX, float focusY);
}
