/*
 * Callback with separate hooks for translation, scaling and rotation, each given float amounts.
 */
package com.renvafen.albums.photoview;

public interface TransformListener {
    void translate(float dx, float dy);

    void scale(float scale, float scaleX, float scaleY);

    void rotate(float rotate, float scaleX, float scaleY, float rotation);
}
