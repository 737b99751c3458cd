/*
 * Static helpers that query the device and the running app or hand work to the system: starting or
 * installing packages, checking external storage, proxy settings, notification permission,
 * foreground and process state, and switching off Xposed hooks. Every method first offers its
 * arguments to PatchProxy with changeQuickRedirect, and when that reports the call as supported,
 * the patched result is returned and the body below is skipped. Apart from that field the methods
 * share no state. isMainProcess builds on getProcessName, comparing its result with the package
 * name.
 */
package com.renvafen.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class AppUtil {
    /**
     * Hot-patch redirect passed to PatchProxy by every method in this class; while no patch
     * accepts a call, the method runs its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 启动第三方应用
     */
    public static void launchApp(Context context, String app_pkg_name, String urlIfNotInstalled) {
        if (PatchProxy.proxy(new Object[]{context, app_pkg_name, urlIfNotInstalled}, null, changeQuickRedirect, true, 9847, new Class[]{Context.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // When the package can't be started, the exception is caught and the third argument is
            // shown as a toast message rather than being opened.
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(app_pkg_name));
        } catch (Exception e) {
            ToastUtil.show(context, urlIfNotInstalled);
        }
    }

    public static boolean isExternalStorageMounted() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 9832, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        } else {
            // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, read-only
            // included, gives false.
            return Environment.getExternalStorageState().equals("mounted");
        }
    }

    public static boolean isAppInBackground(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 9845, new Class[]{Context.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // A null context answers false, meaning "not in background", instead of throwing.
        if (context == null) {
            return false;
        }
        // "activity" is the ACTIVITY_SERVICE name, and only the single top task is requested. The
        // app counts as in background when that task's top activity belongs to another package.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        return !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    public static boolean isApkValid(Context ctx, String dirPath) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ctx, dirPath}, null, changeQuickRedirect, true, 9848, new Class[]{Context.class, String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        try {
            // Parses the archive at dirPath. A null result, a result without applicationInfo, or a
            // printed exception all end in false.
            PackageInfo info = ctx.getPackageManager().getPackageArchiveInfo(dirPath, PackageManager.GET_ACTIVITIES);
            if (info != null && info.applicationInfo != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void installApk(Context context, String apkPath) {
        if (PatchProxy.proxy(new Object[]{context, apkPath}, null, changeQuickRedirect, true, 9849, new Class[]{Context.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        // Null arguments return quietly with nothing started.
        if (context == null || apkPath == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //兼容7.0
                Uri fileUri = FileProvider.getUriForFile(context, "com.garlavo.liudao.fileProvider", new File(apkPath));
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri uri = Uri.parse("file:///" + apkPath);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            // NEW_TASK is needed because the context may not be an Activity, and starting an
            // activity from such a context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If the install screen can't be started, the file at apkPath is deleted.
            File f = new File(apkPath);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    public static boolean isProxyEnabled() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 9852, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // A proxy counts as set only when http.proxyHost is non-empty and http.proxyPort is
        // present, with a missing port read as -1. For example, any host with port "8080" gives
        // true, and a host with no port gives false.
        String proxyAddress = System.getProperty("http.proxyHost");
        String portstr = System.getProperty("http.proxyPort");
        // A port value that is not a number makes parseInt throw out of this method.
        int port = Integer.parseInt(portstr != null ? portstr : "-1");
        return (StringUtils.isNotEmpty(proxyAddress) && port != -1) ? true : false;
    }

    @RequiresApi(19)
    public static boolean isNotificationEnabled(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 9851, new Class[]{Context.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        boolean res;
        // checkOpNoThrow and OP_POST_NOTIFICATION are not public AppOpsManager API, so both are
        // reached by reflection and checked against this app's uid and package. Only MODE_ALLOWED
        // counts as enabled, and any reflection failure yields false.
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());

            Method m = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);

            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // For a static field, Field.get ignores its argument, so Integer.class only fills that
            // slot.
            int value = (int) opPostNotificationValue.get(Integer.class);

            res = ((int) m.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            res = false;
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 禁用Xposed Hooks
     */
    public static void disableXposedHooks() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 9855, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // Loads XposedBridge through the system class loader and sets its static disableHooks
            // flag by reflection. When the framework is absent, loading throws and the catch only
            // logs. Throwable is caught so that linkage errors are absorbed as well.
            Class bridge = ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            if (bridge != null) {
                Field field = bridge.getDeclaredField("disableHooks");
                field.setAccessible(true);
                field.set(null, true);
            }
        } catch (Throwable e) {
            LogHelper.error("Can't find xposed");
        }
    }

    /**
     * Return whether app running in the main process.
     *
     * @return True if app is running in the main processor, false otherwise.
     */
    public static boolean isMainProcess(@NonNull final Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 9853, new Class[]{Context.class}, Boolean.TYPE);
        // The main process is the one whose name equals the package name. A process declared with
        // android:process, such as "pkg:remote", gives false, and so does a null process name.
        return result.isSupported ? ((Boolean) result.result).booleanValue() : context.getPackageName().equals(getProcessName(context));
    }

    /**
     * Return the name of process.
     *
     * @return the name of process
     */
    public static String getProcessName(@NonNull final Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 9854, new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Walks the running app processes for the entry whose pid matches this process. It returns
        // null when the service is unavailable or no entry matches.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) return null;
        List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo aInfo : info) {
            if (aInfo.pid == android.os.Process.myPid()) {
                return aInfo.processName;
            }
        }
        return null;
    }

}
