// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): loads a bitmap
// from a file.
package com.baidu.idl.face.platform.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    public static Bitmap loadBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
