/*
 * Fetches the base app configuration through the cache layer and reports an invite-button click
 * with a plain GET; both replies decode as HttpResult<AppConfigEntity>. Each method first lets the
 * Robust hook replace it. Otherwise it builds AppConfigService through ApiClient and calls the
 * matching endpoint. With no service, getAppConfig hands null to the cache loader and
 * clickInviteButton returns null.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.AppConfigEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

public final class AppConfigModel {
    // Robust hot-patch hook
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<AppConfigEntity>> getAppConfig() {
        // When an installed patch handles this method, isSupported is set and the patch's result
        // is returned, so the body below is skipped.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1432, new Class[0], Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // The TypeToken subclass keeps the full generic type, which a class literal loses to
        // erasure, so loadWithCache gets the parameterized type.
        Type type = new AppConfigTypeToken().getType();
        AppConfigService appConfigService = ApiClient.INSTANCE.create(AppConfigService.class);
        // mask 24: both flags take their defaults
        return CacheStore.loadWithCache("getAppConfig", type, appConfigService != null ? appConfigService.fetchAppConfig() : null, true, true);
    }

    public final Observable<HttpResult<AppConfigEntity>> clickInviteButton() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1433, new Class[0], Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        AppConfigService appConfigService = ApiClient.INSTANCE.create(AppConfigService.class);
        return appConfigService != null ? appConfigService.fetchClickInviteButton() : null;
    }

    private interface AppConfigService {

        @retrofit2.http.GET(value = "app.config/getbaseconfig")
        Observable<HttpResult<AppConfigEntity>> fetchAppConfig();

        @retrofit2.http.GET(value = "app.config/clickInviteButton")
        Observable<HttpResult<AppConfigEntity>> fetchClickInviteButton();

    }
}
