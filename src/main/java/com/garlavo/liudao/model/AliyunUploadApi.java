/*
 * Fetches upload information from the common/getuploadinfo endpoint as a form POST carrying the
 * type and file_num fields. Callers either call getUploadInfo directly or go through the static
 * bridge, which supplies the file count from a mask. Both paths first offer the call to the Robust
 * patch proxy and reach the Retrofit service only when no patch reports it handled the call.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.AliyunUploadEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public final class AliyunUploadApi {
    // Robust hot-patch hook; when a patch is loaded, calls are redirected through it
    public static ChangeQuickRedirect changeQuickRedirect;

    // Default-argument bridge: fileNum falls back to 0 when bit 2 of mask is set
    public static Observable getUploadInfo$default(AliyunUploadApi api, int type, int fileNum, int mask, Object marker) {
        // The bridge is static, so it passes null as the receiver and true as the static flag, and
        // boxes the api instance along with every argument so a patch sees the same inputs.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{api, new Integer(type), new Integer(fileNum), new Integer(mask), marker},
                null, changeQuickRedirect, true, 1431,
                new Class[]{AliyunUploadApi.class, int.class, int.class, int.class, Object.class}, Observable.class);
        // Only bit 2 of mask is read. For example, mask 2 with fileNum 5 sends file_num 0, while
        // mask 0 sends 5; the marker argument is never used here.
        return proxyResult.isSupported ? (Observable) proxyResult.result : api.getUploadInfo(type, (mask & 2) != 0 ? 0 : fileNum);
    }

    public final Observable<HttpResult<AliyunUploadEntity>> getUploadInfo(int type, int fileNum) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(type), new Integer(fileNum)}, this,
                changeQuickRedirect, false, 1430, new Class[]{int.class, int.class}, Observable.class);
        // When a loaded patch reports isSupported, its result replaces the whole method body and
        // no request is built.
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UploadService uploadService = ApiClient.INSTANCE.create(UploadService.class);
        // A new service proxy is requested on every call; if ApiClient yields null, this returns
        // null, so callers must check before subscribing.
        return uploadService != null ? uploadService.getUploadInfo(type, fileNum) : null;
    }

    private interface UploadService {

        @FormUrlEncoded
        @POST("common/getuploadinfo")
        Observable<HttpResult<AliyunUploadEntity>> getUploadInfo(@Field("type") int type, @Field("file_num") int fileNum);

    }
}
