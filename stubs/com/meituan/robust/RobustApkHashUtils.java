// Stand-in for Meituan Robust (hot-fix library, not served by any registry): the build's hash that patches
// are made against. This build records none, so it answers with the installed package's version.
package com.meituan.robust;

import android.content.Context;
import android.content.pm.PackageInfo;

public class RobustApkHashUtils {

    public static String readRobustApkHash(Context context) {
        try {
            // Robust reads the hash from a file packed in the APK's assets.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + "-" + info.versionCode;
        } catch (Exception e) {
            return "";
        }
    }
}
