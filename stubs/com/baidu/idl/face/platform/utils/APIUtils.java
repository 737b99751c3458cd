// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): platform level check.
package com.baidu.idl.face.platform.utils;

import android.os.Build;

public class APIUtils {

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
