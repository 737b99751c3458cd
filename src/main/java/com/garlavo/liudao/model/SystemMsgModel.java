/*
 * Loads pages of system notices. getSystemMsgList returns the PatchProxy result when that is
 * supported. Otherwise it builds a per-page cache key and gets a SystemMsgService from ApiClient.
 * It then calls the service through SystemMsgDefaults, which forces the type query value, and
 * hands the request to CacheStore.loadWithCache.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.SystemMsgEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 系统通知数据
 *
 */
public final class SystemMsgModel {
    /**
     * Static redirect passed to PatchProxy.proxy by getSystemMsgList.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * GET interface; type and page are sent as query parameters, not form fields.
     */
    private interface SystemMsgService {
        /**
         * 获取消息列表
         */
        @GET("message.message/getmessagelist")
        Observable<HttpResult<MultiPageEntity<SystemMsgEntity>>> getMessageList(
            @Query("type") int type,
            @Query("page") int page
        );

        /**
         * 带默认参数的调用，mask 第 1 位表示 type 取默认值 1
         */
        final class SystemMsgDefaults {
            public static ChangeQuickRedirect changeQuickRedirect;

            @GET("message.message/getmessagelist")
            public static Observable<HttpResult<MultiPageEntity<SystemMsgEntity>>> getSystemMsgList(
                SystemMsgService service, int type, int page, int mask, Object handler) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{service, Integer.valueOf(type), Integer.valueOf(page),
                        Integer.valueOf(mask), handler}, null, changeQuickRedirect, true, 1639,
                        new Class[]{SystemMsgService.class, int.class, int.class, int.class, Object.class}, Observable.class);
                if (proxyResult.isSupported) {
                    return (Observable) proxyResult.result;
                }
                // Any non-null handler aborts with UnsupportedOperationException before the
                // request is built; getSystemMsgList passes null.
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSystemMsgList");
                }
                // Worked case from getSystemMsgList: type 0 and mask 1 give 1 & 1 = 1, which is
                // not 0, so type 1 is sent; page 2 therefore requests type=1&page=2.
                return service.getMessageList((mask & 1) == 0 ? type : 1, page);
            }
        }
    }

    /**
     * 获取系统通知列表
     */
    public final Observable<HttpResult<MultiPageEntity<SystemMsgEntity>>> getSystemMsgList(int page) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{Integer.valueOf(page)}, this, changeQuickRedirect, false, 1638,
                new Class[]{int.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // The page is part of the key; for example, page 1 gives getSystemMsgList?pageNO=1.
        String cacheKey = "getSystemMsgList?pageNO=" + page;
        Type typeToken = new SystemMsgType().getType();
        SystemMsgService service = ApiClient.INSTANCE.create(SystemMsgService.class);
        Observable<HttpResult<MultiPageEntity<SystemMsgEntity>>> request = service == null ? null : SystemMsgService.SystemMsgDefaults.getSystemMsgList(service, 0, page, 1, null);
        // The last flag is true only for page 1, as in the other paged models.
        return CacheStore.loadWithCache(cacheKey, typeToken, request, true, page == 1);
    }
}
