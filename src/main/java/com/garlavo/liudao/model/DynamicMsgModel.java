/*
 * Fetches one page of the message list through CacheStore.loadWithCache. After the
 * PatchProxy.proxy check, the model builds a DynamicMsgApi from ApiClient.INSTANCE.create and
 * calls it only through DefaultImpls.getDynamicMsgList$default, which chooses the type sent with
 * the request from a bit mask. The Gson type comes from DynamicMsgType, and the cache tag is built
 * from the page number alone.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.DynamicMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;
import retrofit2.http.Query;

public final class DynamicMsgModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The caller supplies only the page; the type parameter is filled in inside DefaultImpls.
     */
    public final Observable<HttpResult<MultiPageEntity<DynamicMsgEntity>>> getDynamicMsgList(int pageNo) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(pageNo)}, this, changeQuickRedirect, false, 1507, new Class[]{Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            // For page 2 the tag is "getDynamicMsgList?pageNO=2"; the type is not part of it.
            String requestTag = "getDynamicMsgList?pageNO=" + pageNo;
            Type resultType = new DynamicMsgType().getType();
            DynamicMsgModel.DynamicMsgApi api = ApiClient.INSTANCE.create(DynamicMsgModel.DynamicMsgApi.class);
            // Passes type 0 with mask 1 and a null marker, so the default branch wins and the
            // request goes out with type=6, not 0.
            Observable observable = api != null ? DynamicMsgModel.DynamicMsgApi.DefaultImpls.getDynamicMsgList$default(api, 0, pageNo, 1, null) : null;
            // The read-cache flag is fixed to true, and the last flag is true only for page 1.
            return CacheStore.loadWithCache(requestTag, resultType, observable, true, pageNo == 1);
        }
    }

    //******************************************** interface *********************************************

    private interface DynamicMsgApi {
        @GET("message.message/getmessagelist")
        Observable<HttpResult<MultiPageEntity<DynamicMsgEntity>>> getDynamicMsgList(@Query("type") int type,
                                                                                    @Query("page") int pageNo);

        /**
         * Holds the static helper that gives getDynamicMsgList a default type through a bit mask.
         */
        final class DefaultImpls {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Bit 1 of the mask makes the message type default to 6.
            @GET("message.message/getmessagelist")
            public static Observable getDynamicMsgList$default(DynamicMsgApi api, int type, int pageNo, int mask, Object marker) {
                // Static, so PatchProxy gets a null receiver and the static flag true, with api
                // carried in the argument array.
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{api, new Integer(type), new Integer(pageNo), new Integer(mask), marker}, null, changeQuickRedirect, true, 1508, new Class[]{DynamicMsgApi.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Object.class}, Observable.class);
                if (proxyResult.isSupported) {
                    return (Observable) proxyResult.result;
                } else {
                    // A non-null marker always throws, so callers must pass null, as
                    // getDynamicMsgList does.
                    if (marker != null) {
                        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getDynamicMsgList");
                    }
                    // With mask 1 the type becomes 6 whatever was passed; with mask 0 the given
                    // type is used, so type 3 would be sent as 3.
                    return api.getDynamicMsgList((mask & 1) != 0 ? 6 : type, pageNo);
                }
            }
        }
    }


}
