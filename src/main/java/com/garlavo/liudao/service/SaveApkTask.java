/*
 * Runnable given to a new Thread by DownloadCallback.onResponse. run calls back into saveApk with
 * the stored response and version, so the file copy runs off the callback thread.
 */
package com.garlavo.liudao.service;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import retrofit2.Response;

public final class SaveApkTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final AppUpdateService.DownloadCallback callback;
    private final Response response;
    private final String version;

    SaveApkTask(AppUpdateService.DownloadCallback callback, Response response, String version) {
        this.callback = callback;
        this.response = response;
        this.version = version;
    }

    @Override
    public void run() {
        // A redirect reporting isSupported skips saveApk, so no file is written and apkPath is not
        // set.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2552, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        callback.saveApk(response, version);
    }
}
