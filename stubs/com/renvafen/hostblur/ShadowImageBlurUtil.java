// Stand-in for libJNI_ImageBlur, the app's native blur library (not in the repo): a Robolectric shadow of
// com.renvafen.utils.ImageBlurUtil's static initializer (which loads the library) and its two natives, which
// blur for real in Java (a box blur, run twice, over the ARGB pixels). Registered for every run by
// ImageBlurShadowProvider (META-INF/services/org.robolectric.internal.ShadowProvider).
package com.renvafen.hostblur;

import android.graphics.Bitmap;

import com.renvafen.utils.ImageBlurUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Implements(value = ImageBlurUtil.class, isInAndroidSdk = false)
public class ShadowImageBlurUtil {

    /** The library load: the natives below are the library here. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void blurIntArray(int[] pix, int w, int h, int radius) {
        if (w <= 0 || h <= 0 || radius < 1) return;
        int[] tmp = new int[pix.length];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
    }

    /** Blurs the bitmap's own pixels, as the native code does, whether the bitmap is mutable or not. */
    @Implementation
    protected static void blurBitMap(Bitmap bitmap, int r) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blurIntArray(pix, w, h, r);
        if (bitmap.isMutable()) {
            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            return;
        }
        Object shadow = Shadow.extract(bitmap);
        try {
            // legacy graphics: the shadow bitmap's mutability can be lifted for the write
            Method mutable = shadow.getClass().getMethod("setMutable", boolean.class);
            mutable.invoke(shadow, true);
            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            mutable.invoke(shadow, false);
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof UnsupportedOperationException)) throw new IllegalStateException(e.getCause());
            // native graphics: write the pixels as the JNI code does, below the Java mutability check
            try {
                Field ptr = Bitmap.class.getDeclaredField("mNativePtr");
                ptr.setAccessible(true);
                Method set = Bitmap.class.getDeclaredMethod("nativeSetPixels", long.class, int[].class, int.class,
                        int.class, int.class, int.class, int.class, int.class);
                set.setAccessible(true);
                set.invoke(null, ptr.getLong(bitmap), pix, 0, w, 0, 0, w, h);
            } catch (ReflectiveOperationException failed) {
                throw new IllegalStateException(failed);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One box-blur pass along rows (or columns) from src into dst, edges clamped. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean rows) {
        int lines = rows ? h : w, len = rows ? w : h;
        int r = Math.min(radius, len - 1);
        int span = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[index(line, clamp(i, len), w, rows)];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[index(line, i, w, rows)] = (int) (a / span) << 24 | (int) (red / span) << 16
                        | (int) (g / span) << 8 | (int) (b / span);
                int out = src[index(line, clamp(i - r, len), w, rows)];
                int in = src[index(line, clamp(i + r + 1, len), w, rows)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : Math.min(i, len - 1);
    }

    private static int index(int line, int i, int w, boolean rows) {
        return rows ? line * w + i : i * w + line;
    }
}
