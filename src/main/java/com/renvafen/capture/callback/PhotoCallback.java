/*
 * One-method callback: showPhotoResult is handed the captured picture as a Bitmap.
 */
package com.renvafen.capture.callback;

import android.graphics.Bitmap;

/**
 * Receives the picture a camera capture produced.
 */
public interface PhotoCallback {
    void showPhotoResult(Bitmap bitmap);
}
