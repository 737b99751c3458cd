/*
 * Fetches one page of a bubble's detail, with sorting, through a Retrofit GET and
 * CacheStore.loadWithCache. PatchProxy.proxy runs first, and its result is returned when marked
 * supported. Otherwise the API is built from ApiClient.INSTANCE.create, and the Gson type comes
 * from DynamicDetailType.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.DynamicDetailEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;
import retrofit2.http.Query;

public final class DynamicDetailModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The parameter dynamicId is sent on the wire as bubble_id.
     */
    public final Observable<HttpResult<DynamicDetailEntity>> getDynamicDetail(String dynamicId, Double lng, Double lat, Integer sort, int pageNo) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{dynamicId, lng, lat, sort, new Integer(pageNo)}, this, changeQuickRedirect, false, 1500, new Class[]{String.class, Double.class, Double.class, Integer.class, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            // The tag includes sort but leaves out lng and lat; for id "d9", sort 1 and page 2 it
            // is "getDynamicDetail?dynamicId=d9&sort=1&pageNO=2", and with a null sort it reads
            // "sort=null".
            String requestTag = "getDynamicDetail?dynamicId=" + dynamicId + "&sort=" + sort + "&pageNO=" + pageNo;
            Type resultType = new DynamicDetailType().getType();
            DynamicDetailModel.DynamicDetailApi api = ApiClient.INSTANCE.create(DynamicDetailModel.DynamicDetailApi.class);
            Observable observable = api != null ? api.getDynamicDetail(dynamicId, lng, lat, sort, pageNo) : null;
            // The last flag is true only for page 1.
            return CacheStore.loadWithCache(requestTag, resultType, observable, true, pageNo == 1);
        }
    }

    //******************************************** interface *********************************************

    private interface DynamicDetailApi {
        /**
         * Null lng, lat or sort values are left out of the query by Retrofit.
         */
        @GET("discovery.bubble/bubbledetail")
        Observable<HttpResult<DynamicDetailEntity>> getDynamicDetail(@Query("bubble_id") String bubbleId,
                                                                     @Query("lng") Double lng,
                                                                     @Query("lat") Double lat,
                                                                     @Query("sort") Integer sort,
                                                                     @Query("page") int pageNo);

    }
}
