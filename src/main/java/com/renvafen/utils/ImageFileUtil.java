/*
 * Writes bitmaps to JPEG files and asks the system media scanner to index a saved path so it shows
 * up in media apps. Unless a hot patch takes the call, saveBitmap recycles any non-null bitmap it
 * is given, whether or not the write succeeds, so callers must not use it afterwards.
 * notifyMediaScanner is the separate step that makes a written file visible, and its context must
 * be final because the scan callback captures it.
 */
package com.renvafen.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtil {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void notifyMediaScanner(final Context context, String path) {
        if (PatchProxy.proxy(new Object[]{context, path}, null, changeQuickRedirect, true, 9882, new Class[]{Context.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        // From KitKat on, the file is scanned through MediaScannerConnection, and the content URI
        // from the completed scan is also broadcast with ACTION_MEDIA_SCANNER_SCAN_FILE. Older
        // versions broadcast ACTION_MEDIA_MOUNTED for the file instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[] {path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String scanPath, Uri uri) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    context.sendBroadcast(mediaScanIntent);
                }
            });
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(path))));
        }
    }

    public static void saveBitmap(Bitmap bitmap, String filePath) {
        if (PatchProxy.proxy(new Object[]{bitmap, filePath}, null, changeQuickRedirect, true, 9881, new Class[]{Bitmap.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        File fFile = new File(filePath);
        // A null bitmap returns before any file is opened, so nothing is created on disk.
        if (null == bitmap) {
            if (null != bitmap) {
                bitmap.recycle();
            }
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(fFile);
            // Quality 75 of 100 trades file size for detail, and JPEG drops any alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even when writing fails, so the bitmap's pixels are always released here.
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
    }
}
