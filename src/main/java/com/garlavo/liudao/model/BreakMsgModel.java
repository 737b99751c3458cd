/*
 * Loads pages of break messages through the cache layer. It shares the
 * message.message/getmessagelist endpoint with ApplyMsgModel, but its nested defaults helper sends
 * message type 2. Its cache keys start with getBreakMsgList, so the two lists never share entries.
 * The Robust hook may replace both the public method and the helper, and a missing service hands a
 * null source to the cache.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.BreakMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

public final class BreakMsgModel {
    // Robust hot-patch hook
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<MultiPageEntity<BreakMsgEntity>>> getBreakMsgList(int sortType, int page) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(sortType), new Integer(page)}, this, changeQuickRedirect, false, 1462, new Class[]{Integer.TYPE, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // Example: sortType 0 and page 1 give "getBreakMsgList?tab=0&pageNO=1" and set the last
        // loadWithCache flag, which is false for every later page.
        String str = "getBreakMsgList?tab=" + sortType + "&pageNO=" + page;
        Type type = new BreakMsgTypeToken().getType();
        // Type 0 together with mask 1 makes the helper send type=2.
        BreakMsgService service = ApiClient.INSTANCE.create(BreakMsgService.class);
        // mask 8: the first flag takes its default
        return CacheStore.loadWithCache(str, type, service != null ? BreakMsgService.BreakMsgListDefaults.fetchBreakMsgList$default(service, 0, sortType, page, 1, null) : null, true, page == 1);
    }

    private interface BreakMsgService {

        @retrofit2.http.GET(value = "message.message/getmessagelist")
        Observable<HttpResult<MultiPageEntity<BreakMsgEntity>>> fetchBreakMsgList(@retrofit2.http.Query(value = "type") int type, @retrofit2.http.Query(value = "tab") int sortType, @retrofit2.http.Query(value = "page") int page);

        /**
         * Trace: mask 1 gives 1 & 1 = 1, so type 2 is sent; mask 0 keeps the caller's type. A
         * non-null trailing argument throws UnsupportedOperationException before any request is
         * built.
         */
        final class BreakMsgListDefaults {
            // Robust hot-patch hook
            public static ChangeQuickRedirect changeQuickRedirect;

            // Bit 0 of mask makes type fall back to 2
            @retrofit2.http.GET(value = "message.message/getmessagelist")
            public static Observable fetchBreakMsgList$default(BreakMsgService service, int type, int sortType, int page, int mask, Object obj) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{service, new Integer(type), new Integer(sortType), new Integer(page), new Integer(mask), obj}, null, changeQuickRedirect, true, 1463, new Class[]{BreakMsgService.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Object.class}, Observable.class);
                if (proxyResult.isSupported) {
                    return (Observable) proxyResult.result;
                }
                if (obj != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getBreakMsgList");
                }
                return service.fetchBreakMsgList((mask & 1) != 0 ? 2 : type, sortType, page);
            }
        }

    }
}
