/*
 * Saving is passed to ImageFileUtil, and loading decodes the whole file at full size with
 * BitmapFactory.
 */
package com.renvafen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmaps to and from files.
 */
public class BitmapUtils {
    public static void saveBitmap(Bitmap bitmap, String path) {
        ImageFileUtil.saveBitmap(bitmap, path);
    }

    public static Bitmap loadBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
