/*
 * Callback receiving a fling's two MotionEvents and its x and y velocities.
 */
package com.renvafen.albums.photoview;

import android.view.MotionEvent;

public interface FlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
