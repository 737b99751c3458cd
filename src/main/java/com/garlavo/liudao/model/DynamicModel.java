/*
 * Client for the discovery.bubble endpoints: a paged, cached list query and four form POSTs that
 * publish, praise, delete or make a bubble private. Each method first goes through
 * PatchProxy.proxy and returns the patched result when it is marked supported; otherwise it builds
 * a DynamicApi from ApiClient.INSTANCE.create and forwards its arguments unchanged. Only
 * getDynamicList uses CacheStore.loadWithCache, and it is the only method whose read-cache flag
 * comes from the caller. The static publish$default is an entry point that nulls selected trailing
 * arguments of publish according to a bit mask and then calls it.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.DynamicListEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public final class DynamicModel {
    /**
     * Shared by the instance methods and the static publish$default; nothing in this class writes
     * it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    // Bits 0x40..0x400 of the mask replace the matching trailing arguments with null.
    public static Observable publish$default(DynamicModel model, int type, String text, int privateComment, int anonymous, String originCity, String destinationCity, String source, String topicIds, String location, Double lng, Double lat, int mask, Object marker) {
        // Being static, it passes null as the receiver and true as the static flag to
        // PatchProxy.proxy, with model moved into the argument array instead.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{model, new Integer(type), text, new Integer(privateComment), new Integer(anonymous), originCity, destinationCity, source, topicIds, location, lng, lat, new Integer(mask), marker}, null, changeQuickRedirect, true, 1503, new Class[]{DynamicModel.class, Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE, String.class, String.class, String.class, String.class, String.class, Double.class, Double.class, Integer.TYPE, Object.class}, Observable.class);
        // Example: a mask of 0x600 sets the bits for lng and lat, so both are sent as null while
        // source, topicIds and location pass through; the mask's other bits and the marker
        // argument are ignored here. Retrofit omits null Field values, so the nulled arguments are
        // left out of the form body.
        return proxyResult.isSupported ? (Observable) proxyResult.result
                : model.publish(type, text, privateComment, anonymous, originCity, destinationCity,
                (mask & 0x40) != 0 ? null : source,
                (mask & 0x80) != 0 ? null : topicIds,
                (mask & 0x100) != 0 ? null : location,
                (mask & 0x200) != 0 ? null : lng,
                (mask & 0x400) != 0 ? null : lat);
    }

    /**
     * Posts a new bubble; no argument is checked here, and when create yields null the method
     * returns null.
     */
    public final Observable<HttpResult<Object>> publish(int type, String text, int privateComment, int anonymous, String originCity, String destinationCity, String source, String topicIds, String location, Double lng, Double lat) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(type), text, new Integer(privateComment), new Integer(anonymous), originCity, destinationCity, source, topicIds, location, lng, lat}, this, changeQuickRedirect, false, 1502, new Class[]{Integer.TYPE, String.class, Integer.TYPE, Integer.TYPE, String.class, String.class, String.class, String.class, String.class, Double.class, Double.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            DynamicModel.DynamicApi api = ApiClient.INSTANCE.create(DynamicModel.DynamicApi.class);
            // Argument order must match DynamicApi.publish exactly, since several neighbouring
            // parameters share a type and a swap would still compile.
            return api != null ? api.publish(type, text, privateComment, anonymous, originCity, destinationCity, source, topicIds, location, lng, lat) : null;
        }
    }

    /**
     * The only model method whose readCache flag is chosen by the caller instead of fixed to true.
     */
    public final Observable<HttpResult<MultiPageEntity<DynamicListEntity>>> getDynamicList(Double lng, Double lat, Integer sex, int dynamicType, Integer cityId, String topicId, String userId, int pageNo, boolean readCache) {
        // The boolean is boxed as a Byte of 1 or 0 while the Class array declares Boolean.TYPE, so
        // PatchProxy receives readCache in that form.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{lng, lat, sex, new Integer(dynamicType), cityId, topicId, userId, new Integer(pageNo), new Byte(readCache ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1501, new Class[]{Double.class, Double.class, Integer.class, Integer.TYPE, Integer.class, String.class, String.class, Integer.TYPE, Boolean.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            // Every filter except the coordinates goes into the tag; for sex 1, type 0, cityId
            // null, topicId "t", userId null and page 2 it reads
            // "getDynamicList?sex=1&dynamicType=0&cityId=null&topicId=t&userId=null&pageNO=2".
            String requestTag = "getDynamicList?sex=" + sex + "&dynamicType=" + dynamicType + "&cityId=" + cityId + "&topicId=" + topicId + "&userId=" + userId + "&pageNO=" + pageNo;
            Type resultType = new DynamicListType().getType();
            DynamicModel.DynamicApi api = ApiClient.INSTANCE.create(DynamicModel.DynamicApi.class);
            Observable observable = api != null ? api.getDynamicList(lng, lat, sex, dynamicType, cityId, topicId, userId, pageNo) : null;
            // readCache is passed as given, and the last flag is true only for page 1.
            return CacheStore.loadWithCache(requestTag, resultType, observable, readCache, pageNo == 1);
        }
    }

    /**
     * Uncached: the Retrofit Observable is returned as built, and nothing is sent until a caller
     * subscribes.
     */
    public final Observable<HttpResult<Object>> praise(String bubbleId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{bubbleId}, this, changeQuickRedirect, false, 1504, new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            DynamicModel.DynamicApi api = ApiClient.INSTANCE.create(DynamicModel.DynamicApi.class);
            return api != null ? api.praise(bubbleId) : null;
        }
    }

    /**
     * Same shape as praise, with the bubble id as the only form field.
     */
    public final Observable<HttpResult<Object>> deleteBubble(String bubbleId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{bubbleId}, this, changeQuickRedirect, false, 1505, new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            DynamicModel.DynamicApi api = ApiClient.INSTANCE.create(DynamicModel.DynamicApi.class);
            return api != null ? api.deleteBubble(bubbleId) : null;
        }
    }

    /**
     * Same shape again, aimed at the setToPrivacy endpoint.
     */
    public final Observable<HttpResult<Object>> setToPrivacy(String bubbleId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{bubbleId}, this, changeQuickRedirect, false, 1506, new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            DynamicModel.DynamicApi api = ApiClient.INSTANCE.create(DynamicModel.DynamicApi.class);
            return api != null ? api.setToPrivacy(bubbleId) : null;
        }
    }
    //******************************************** interface *********************************************

    private interface DynamicApi {
        /**
         * lng and lat go out as location_lng and location_lat, which are different names from
         * those the list query uses.
         */
        @FormUrlEncoded
        @POST("discovery.bubble/publish")
        Observable<HttpResult<Object>> publish(@Field("type") int type,
                                               @Field("text") String text,
                                               @Field("private_comment") int privateComment,
                                               @Field("anonymous") int anonymous,
                                               @Field("origin_city") String originCity,
                                               @Field("destination_city") String destinationCity,
                                               @Field("source") String source,
                                               @Field("topic_ids") String topicIds,
                                               @Field("location") String location,
                                               @Field("location_lng") Double lng,
                                               @Field("location_lat") Double lat);

        /**
         * dynamicType from the model is sent as the type query parameter, and nulls among the
         * boxed filters are left out of the URL.
         */
        @GET("discovery.bubble/bubblelist")
        Observable<HttpResult<MultiPageEntity<DynamicListEntity>>> getDynamicList(@Query("lng") Double lng,
                                                                                  @Query("lat") Double lat,
                                                                                  @Query("sex") Integer sex,
                                                                                  @Query("type") int bubbleType,
                                                                                  @Query("city_id") Integer cityId,
                                                                                  @Query("topic_id") String topicId,
                                                                                  @Query("user_id") String userId,
                                                                                  @Query("page") int pageNo);

        /**
         * The three single-id POSTs all send just bubble_id.
         */
        @FormUrlEncoded
        @POST("discovery.bubble/dopraise")
        Observable<HttpResult<Object>> praise(@Field("bubble_id") String bubbleId);

        @FormUrlEncoded
        @POST("discovery.bubble/deletebubble")
        Observable<HttpResult<Object>> deleteBubble(@Field("bubble_id") String bubbleId);

        @FormUrlEncoded
        @POST("discovery.bubble/setToPrivacy")
        Observable<HttpResult<Object>> setToPrivacy(@Field("bubble_id") String bubbleId);
    }
}
