/*
 * Copies input to output through a 64 KiB buffer on the caller's thread, so a long file blocks the
 * caller until the copy ends. Each chunk written reports progress. Then the callback hears exactly
 * one of success or failure, and finish after it.
 */
package com.renvafen.video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for a video compressor: re-encoding video is beyond what this app's one caller needs,
 * so compress() writes the input unchanged to the output path, reporting progress, then success
 * or failure, then finish. It runs on the calling thread.
 */
public class VideoCompressor {

    /**
     * @param quality the wanted quality level (the copy keeps the input's)
     */
    public static void compress(String input, String output, int quality, VideoCallback callback) {
        File in = new File(input);
        File out = new File(output);
        // The input opens first; a failure opening either stream goes straight to the catch. Both
        // streams close after the try body, which is after onSuccess has run.
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            // Clamped to at least 1 so the percent never divides by zero; an empty input skips the
            // loop and goes straight to onSuccess. A 100 KiB file read in full chunks reports 64.0
            // and then 100.0.
            long total = Math.max(1, in.length());
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
                done += n;
                callback.onProgress(done * 100f / total);
            }
            os.flush();
            callback.onSuccess(out);
        } catch (IOException e) {
            // Deletes the output so a part-copied file is not left as a result; String.valueOf
            // turns a null exception message into the text "null".
            out.delete();
            callback.onFailure(String.valueOf(e.getMessage()));
        } finally {
            // Runs after onSuccess or onFailure in every outcome, including an exception thrown
            // from a callback method.
            callback.onFinish();
        }
    }
}
