/*
 * Builds time-stamped file names for new media in the app's cache directory, and deletes such
 * files later.
 */
package com.renvafen.albums.selector.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaFileUtils {

    public static File createMediaFile(Context context, int mediaType) {

        File file;

        // Names only change once per second, so two files of the same type created within one
        // second get the same path.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // mediaType 1 is a video, anything else an image
        String fileName = mediaType == 1 ? "VID_" + timestamp + ".mp4" : "IMG_" + timestamp + ".jpg";


        // The external cache is used only while shared storage reports mounted; any other state
        // falls back to the internal cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = context.getExternalCacheDir();

            file = new File(dir, fileName);

        } else {
            File dir = context.getCacheDir();

            file = new File(dir, fileName);
        }

        return file;
    }

    /**
     * Accepts null or missing files without error; the result of delete() is not checked.
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
