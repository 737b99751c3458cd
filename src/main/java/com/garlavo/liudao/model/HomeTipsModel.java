/*
 * Fetches the home-page popup tips through the single HomeTipsApi endpoint. The request goes
 * through CacheStore.loadWithCache under the key "getHomeTipsList", with the generic type taken
 * from HomeTipsResultType. A PatchProxy check runs first and may return a patched result instead.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.HomeTipsEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;

/**
 * 首页弹窗
 */
public final class HomeTipsModel {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 获取首页弹窗数据
     */
    public final Observable<HttpResult<CommonListEntity<HomeTipsEntity>>> getHomeTips() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1523, new Class[0], Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        ApiClient apiClient = ApiClient.INSTANCE;
        Type tr = new HomeTipsResultType().getType();
        HomeTipsApi api = (HomeTipsApi) apiClient.create(HomeTipsApi.class);
        // The cache key differs from the method name; with no API proxy, the network source
        // argument is null.
        return CacheStore.loadWithCache("getHomeTipsList", tr, api != null ? api.fetchTips() : null, true, true);
    }


    /**
     * One GET endpoint, turned into a proxy through ApiClient.create.
     */
    private interface HomeTipsApi {
        //首页弹窗
        @GET("app.tips/gettips")
        Observable<HttpResult<CommonListEntity<HomeTipsEntity>>> fetchTips();
    }
}
