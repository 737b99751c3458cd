/*
 * Asks the server for version information by posting a channel value, and returns the Retrofit
 * observable without any caching. The Robust hook may replace checkAppUpdate, and when ApiClient
 * yields no service the method returns null.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.AppUpdateEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

public final class AppUpdateModel {
    // Robust hot-patch hook
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<AppUpdateEntity>> checkAppUpdate(Integer type) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{type}, this, changeQuickRedirect, false, 1437, new Class[]{Integer.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // The Integer is sent as the form field "channel"; Retrofit leaves out a field whose value
        // is null.
        AppUpdateService2 appUpdateService2 = ApiClient.INSTANCE.create(AppUpdateService2.class);
        return appUpdateService2 != null ? appUpdateService2.fetchVersionInfo(type) : null;
    }

    private interface AppUpdateService2 {

        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST(value = "user.security/versioninfo")
        Observable<HttpResult<AppUpdateEntity>> fetchVersionInfo(@retrofit2.http.Field(value = "channel") Integer type);

    }

}
