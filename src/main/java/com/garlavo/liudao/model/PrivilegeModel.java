/*
 * Provides streams for reading privilege info and for consuming a privilege. Both methods return
 * the PatchProxy result when it is supported. Otherwise getPrivilegeInfo wraps a GET in
 * CacheStore.loadWithCache under a single fixed key with the PrivilegeInfoType Gson type.
 * consumePrivilege sends a form POST with no caching.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.PrivilegeInfoEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 特权数据
 *
 */
public final class PrivilegeModel {
    /**
     * Static redirect passed to PatchProxy.proxy by both methods of this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface PrivilegeService {
        @GET("personal.privilege/privilegeInfo")
        Observable<HttpResult<PrivilegeInfoEntity>> getPrivilegeInfo();

        @FormUrlEncoded
        @POST("personal.privilege/consumeprivilege")
        Observable<HttpResult<Object>> consumePrivilege(
            @Field("action") String action,
            @Field("business_id") String businessId
        );
    }

    /**
     * 获取特权信息
     */
    public final Observable<HttpResult<PrivilegeInfoEntity>> getPrivilegeInfo() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1597, new Class[0],
                Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        Type typeToken = new PrivilegeInfoType().getType();
        PrivilegeService service = ApiClient.INSTANCE.create(PrivilegeService.class);
        Observable<HttpResult<PrivilegeInfoEntity>> request = service == null ? null : service.getPrivilegeInfo();
        // A single fixed key is enough because the call takes no parameters; both flags are true,
        // matching the setting the paged models use for page 1.
        return CacheStore.loadWithCache("getPrivilegeInfo", typeToken, request, true, true);
    }

    /**
     * 使用特权
     */
    public final Observable<HttpResult<Object>> consumePrivilege(String action, String businessId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{action, businessId}, this, changeQuickRedirect, false, 1598,
                new Class[]{String.class, String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        PrivilegeService service = ApiClient.INSTANCE.create(PrivilegeService.class);
        // action and business_id go out as form fields; if ApiClient yields no service, null is
        // returned instead of an observable.
        return service == null ? null : service.consumePrivilege(action, businessId);
    }
}
