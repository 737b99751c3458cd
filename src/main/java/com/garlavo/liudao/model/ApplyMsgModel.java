/*
 * Loads pages of application messages through the cache layer and posts an access action for one
 * message. getApplyMsgList builds a key per tab and page, then requests
 * message.message/getmessagelist through the nested defaults helper, which pins the message type
 * to 4. grantAccess posts directly with no caching. Both methods can be replaced by a Robust
 * patch, and both fall back to null when ApiClient yields no service.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.ApplyMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

public final class ApplyMsgModel {
    // Robust hot-patch hook
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<MultiPageEntity<ApplyMsgEntity>>> getApplyMsgList(int sortType, int page) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(sortType), new Integer(page)}, this, changeQuickRedirect, false, 1438, new Class[]{Integer.TYPE, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // Example: sortType 1 and page 2 give the key "getApplyMsgList?tab=1&pageNO=2". The
        // message type is not in the key because this path always sends 4.
        String str = "getApplyMsgList?tab=" + sortType + "&pageNO=" + page;
        Type type = new ApplyMsgTypeToken().getType();
        // Passing type 0 with mask 1 makes the helper substitute 4, so the request carries type=4.
        // The last loadWithCache argument is true only for page 1.
        ApplyMsgService service = ApiClient.INSTANCE.create(ApplyMsgService.class);
        // mask 8: the first flag takes its default
        return CacheStore.loadWithCache(str, type, service != null ? ApplyMsgService.ApplyMsgListDefaults.fetchApplyMsgList$default(service, 0, sortType, page, 1, null) : null, true, page == 1);
    }

    public final Observable<HttpResult<Object>> grantAccess(String messageId, int action) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{messageId, new Integer(action)}, this, changeQuickRedirect, false, 1439, new Class[]{String.class, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // action goes out as the form field "access" next to message_id, and the reply body stays
        // untyped as Object.
        ApplyMsgService service = ApiClient.INSTANCE.create(ApplyMsgService.class);
        return service != null ? service.grantAccess(messageId, action) : null;
    }

    private interface ApplyMsgService {

        @retrofit2.http.GET(value = "message.message/getmessagelist")
        Observable<HttpResult<MultiPageEntity<ApplyMsgEntity>>> fetchApplyMsgList(@retrofit2.http.Query(value = "type") int type, @retrofit2.http.Query(value = "tab") int sortType, @retrofit2.http.Query(value = "page") int page);

        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST(value = "personal.home/grantAccess")
        Observable<HttpResult<Object>> grantAccess(@retrofit2.http.Field(value = "message_id") String messageId, @retrofit2.http.Field(value = "access") int action);

        /**
         * Trace for the helper: mask 1 gives 1 & 1 = 1, so type 4 is sent; mask 0 sends the
         * caller's type unchanged.
         */
        final class ApplyMsgListDefaults {
            // Robust hot-patch hook
            public static ChangeQuickRedirect changeQuickRedirect;

            // Bit 0 of mask makes type fall back to 4
            @retrofit2.http.GET(value = "message.message/getmessagelist")
            public static Observable fetchApplyMsgList$default(ApplyMsgService service, int type, int sortType, int page, int mask, Object obj) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{service, new Integer(type), new Integer(sortType), new Integer(page), new Integer(mask), obj}, null, changeQuickRedirect, true, 1440, new Class[]{ApplyMsgService.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Object.class}, Observable.class);
                if (proxyResult.isSupported) {
                    return (Observable) proxyResult.result;
                }
                // Only a null trailing argument is accepted; any other value throws before a
                // request is built.
                if (obj != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getApplyMsgList");
                }
                return service.fetchApplyMsgList((mask & 1) != 0 ? 4 : type, sortType, page);
            }
        }

    }
}
