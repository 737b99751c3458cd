/*
 * Fetches one page of income messages through a cache keyed by page number. The method creates a
 * Retrofit service from the shared ApiClient, lets the nested bridge supply the default message
 * type, and passes the request with its key and captured generic type to CacheStore. It calls the
 * same endpoint path as the impress model, and the two differ only in the type query value.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.IncomeMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;
import retrofit2.http.Query;

public final class IncomeMsgModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<MultiPageEntity<IncomeMsgEntity>>> getIncomeMsgList(int pageNO) {
        // Index 1539 identifies this method to the patch redirect; a supported result
        // short-circuits the body.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(pageNO)}, this, changeQuickRedirect, false, 1539, new Class[]{Integer.TYPE}, Observable.class);
        if (result.isSupported) {
            return (Observable) result.result;
        }
        // Page 4 gives "getIncomeMsgList?pageNO=4", though the query parameter itself is named
        // page.
        String key = "getIncomeMsgList?pageNO=" + pageNO;
        Type type = new IncomeMsgListType().getType();
        IncomeMsgService service = ApiClient.INSTANCE.create(IncomeMsgService.class);
        // Mask 1 replaces the placeholder 0 with type 7 inside the bridge.
        Observable observable = service != null ? IncomeMsgService.IncomeMsgServiceDefaults.getIncomeMsgList(service, 0, pageNO, 1, null) : null;
        // Only page 1 passes true as the final flag.
        return CacheStore.loadWithCache(key, type, observable, true, pageNO == 1);
    }

    private interface IncomeMsgService {
        @GET("message.message/getmessagelist")
        Observable<HttpResult<MultiPageEntity<IncomeMsgEntity>>> getIncomeMsgList(@Query("type") int type, @Query("page") int page);

        final class IncomeMsgServiceDefaults {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Default-argument bridge: bit 0 of the mask selects the default message type.
            @GET("message.message/getmessagelist")
            public static Observable getIncomeMsgList(IncomeMsgService incomeMsgService, int type, int pageNO, int mask, Object handler) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{incomeMsgService, new Integer(type), new Integer(pageNO), new Integer(mask), handler}, null, changeQuickRedirect, true, 1540, new Class[]{IncomeMsgService.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Object.class}, Observable.class);
                if (result.isSupported) {
                    return (Observable) result.result;
                } else if (handler == null) {
                    // With bit 0 set, type 7 is sent and the given type is ignored; a non-null
                    // handler throws below instead.
                    return incomeMsgService.getIncomeMsgList((mask & 1) != 0 ? 7 : type, pageNO);
                } else {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getIncomeMsgList");
                }
            }
        }
    }
}
