/*
 * One-method callback: handleVideoFile is handed the File that a video capture wrote.
 */
package com.renvafen.capture.callback;

import java.io.File;

/**
 * Receives the file a video capture was written to.
 */
public interface VideoFileCallback {
    void handleVideoFile(File file);
}
