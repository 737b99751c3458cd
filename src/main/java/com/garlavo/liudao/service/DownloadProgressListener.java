/*
 * Adapts ProgressListener callbacks to AppUpdateService by forwarding each onProgress call
 * unchanged to updateProgress, which throttles the calls and posts notification messages.
 */
package com.garlavo.liudao.service;

import com.garlavo.liudao.http.ProgressListener;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class DownloadProgressListener implements ProgressListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set once by downloadApk and held for as long as the listener lives, so progress always
     * reaches that service instance.
     */
    private final AppUpdateService service;
    DownloadProgressListener(AppUpdateService service) {
        this.service = service;
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
        if (PatchProxy.proxy(new Object[]{new Long(bytesRead), new Long(contentLength), new Byte(done ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2547, new Class[]{long.class, long.class, boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        service.updateProgress(bytesRead, contentLength, done);
    }
}
