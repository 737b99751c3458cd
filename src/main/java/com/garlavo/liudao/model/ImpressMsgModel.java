/*
 * Fetches one page of impress messages for a tab, going through a cache keyed by tab and page.
 * getImpressMsgList builds a Retrofit service from the shared ApiClient, lets the nested bridge
 * fill in the default message type, and hands the request, its cache key and its captured generic
 * type to CacheStore. Both methods first let the patch proxy replace their body.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.ImpressMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;
import retrofit2.http.Query;

public final class ImpressMsgModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<MultiPageEntity<ImpressMsgEntity>>> getImpressMsgList(int tab, int pageNO) {
        // When an installed redirect handles method index 1537, its result is returned and nothing
        // below runs.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(tab), new Integer(pageNO)}, this, changeQuickRedirect, false, 1537, new Class[]{Integer.TYPE, Integer.TYPE}, Observable.class);
        if (result.isSupported) {
            return (Observable) result.result;
        }
        // Example: tab 2, page 3 gives "getImpressMsgList?tab=2&pageNO=3", so each tab and page
        // pair is cached separately.
        String key = "getImpressMsgList?tab=" + tab + "&pageNO=" + pageNO;
        Type type = new ImpressMsgListType().getType();
        ImpressMsgService service = ApiClient.INSTANCE.create(ImpressMsgService.class);
        // The 0 passed as type is discarded, because mask 1 makes the bridge send type 5; a null
        // service leaves the request null.
        Observable observable = service != null ? ImpressMsgService.ImpressMsgServiceDefaults.getImpressMsgList(service, 0, tab, pageNO, 1, null) : null;
        // The last flag is true only for page 1; page 2 onward passes false.
        return CacheStore.loadWithCache(key, type, observable, true, pageNO == 1);
    }

    private interface ImpressMsgService {
        @GET("message.message/getmessagelist")
        Observable<HttpResult<MultiPageEntity<ImpressMsgEntity>>> getImpressMsgList(@Query("type") int type, @Query("tab") int tab, @Query("page") int page);

        final class ImpressMsgServiceDefaults {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Default-argument bridge: bit 0 of the mask selects the default message type.
            @GET("message.message/getmessagelist")
            public static Observable getImpressMsgList(ImpressMsgService impressMsgService, int type, int tab, int pageNO, int mask, Object handler) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{impressMsgService, new Integer(type), new Integer(tab), new Integer(pageNO), new Integer(mask), handler}, null, changeQuickRedirect, true, 1538, new Class[]{ImpressMsgService.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Object.class}, Observable.class);
                if (result.isSupported) {
                    return (Observable) result.result;
                } else if (handler == null) {
                    // With mask 1, 1 & 1 is nonzero, so the query gets type 5 whatever type was
                    // passed.
                    return impressMsgService.getImpressMsgList((mask & 1) != 0 ? 5 : type, tab, pageNO);
                } else {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getImpressMsgList");
                }
            }
        }
    }
}
