/*
 * Blurs bitmaps with a native library loaded when the class initializes. One path copies the
 * pixels into an int array for native code, and the other passes the Bitmap itself.
 * canReuseInBitmap decides whether the input is changed in place or a mutable copy is blurred and
 * returned. A radius below 1 returns null, not an unblurred bitmap.
 */
package com.renvafen.utils;

import android.graphics.Bitmap;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ImageBlurUtil {
    public static ChangeQuickRedirect changeQuickRedirect;

    static {
        // If the library can't be loaded, class initialization fails with an error and none of the
        // methods can run.
        System.loadLibrary("JNI_ImageBlur");
    }

    public static Bitmap blurBitmapPixels(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{sentBitmap, new Integer(radius), new Byte(canReuseInBitmap ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 9879, new Class[]{Bitmap.class, Integer.TYPE, Boolean.TYPE}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        // With reuse off, a mutable copy in the same config keeps the caller's bitmap unchanged.
        // With reuse on, sentBitmap must itself be mutable for setPixels to succeed.
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }

        // Get the image's width and height
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Pixels are read row by row with stride w into one array of w*h ARGB ints. For example, a
        // 100×50 bitmap gives 5000 entries. The array is blurred natively and written back with
        // the same layout.
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blurIntArray(pix, w, h, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return (bitmap);
    }

    public static Bitmap blurBitmapNative(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{bitmap, new Integer(radius), new Byte(canReuseInBitmap ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 9880, new Class[]{Bitmap.class, Integer.TYPE, Boolean.TYPE}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        } else {
            Bitmap reuseBitmap = canReuseInBitmap ? bitmap : bitmap.copy(bitmap.getConfig(), true);
            if (radius < 1) {
                return null;
            }
            // Native code works on the bitmap directly here, so no Java-side pixel array is made.
            blurBitMap(reuseBitmap, radius);
            return reuseBitmap;
        }
    }

    private static native void blurIntArray(int pix[], int w, int h, int radius);

    private static native void blurBitMap(Bitmap bitmap, int r);

    public static Bitmap doBlurJniBitMap(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        return blurBitmapNative(bitmap, radius, canReuseInBitmap);
    }
}
