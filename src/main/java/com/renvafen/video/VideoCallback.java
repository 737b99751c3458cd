/*
 * Because every method has a default, every callback is optional; overriding a form that forwards,
 * such as onSuccess(File), means the form it forwards to is no longer called unless the override
 * calls it.
 */
package com.renvafen.video;

import java.io.File;

/**
 * Result of {@link VideoCompressor#compress}. Implementations override the methods they need: the
 * File forms hand on to the String forms, onFailure(String) to onFailure().
 */
public interface VideoCallback {
    default void onProgress(float percent) {
    }

    default void onSuccess(File file) {
        onSuccess(file.getPath());
    }

    default void onSuccess(String path) {
    }

    default void onFailure(String message) {
        onFailure();
    }

    default void onFailure() {
    }

    default void onFinish() {
    }
}
