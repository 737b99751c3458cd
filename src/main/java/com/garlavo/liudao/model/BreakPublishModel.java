/*
 * Wraps five Retrofit endpoints under icebreak.publish as RxJava Observables: one paged list query
 * and four form POSTs. Each public method first hands its arguments to PatchProxy.proxy with the
 * static changeQuickRedirect, and if the returned result is marked supported, that result is
 * returned and the body is skipped. Otherwise the method builds a BreakPublishApi through
 * ApiClient.INSTANCE.create and forwards its arguments unchanged. Only the list query goes through
 * CacheStore.loadWithCache, keyed by a tag string and a Gson type from BreakSubmitListType; the
 * POST methods return the Retrofit Observable directly, or null when create yields null.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.BreakSubmitEntity;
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

public final class BreakPublishModel {
    /**
     * Read by every PatchProxy.proxy call in this class; nothing here assigns it, so the class
     * itself only reads whatever value it holds.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Pages through submitted entries of one type; the result is whatever loadWithCache builds
     * from the network Observable and the cache tag.
     */
    public final Observable<HttpResult<MultiPageEntity<BreakSubmitEntity>>> getBreakSubmitList(int type, int pageNo) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(type), new Integer(pageNo)}, this, changeQuickRedirect, false, 1471, new Class[]{Integer.TYPE, Integer.TYPE}, Observable.class);
        // The int arguments were boxed into the Object array above, and the Class array declares
        // them as Integer.TYPE, so the proxied signature matches this method's primitives.
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            // The tag is built from the two arguments only; for type 2 and page 3 it is
            // "getBreakSubmitList?type=2&pageNO=3", so each type and page pair gets its own tag.
            String requestTag = "getBreakSubmitList?type=" + type + "&pageNO=" + pageNo;
            // A fresh BreakSubmitListType gives the full generic type
            // HttpResult<MultiPageEntity<BreakSubmitEntity>>, which a plain class literal could
            // not express.
            Type resultType = new BreakSubmitListType().getType();
            BreakPublishModel.BreakPublishApi api = ApiClient.INSTANCE.create(BreakPublishModel.BreakPublishApi.class);
            // If create returns null, a null Observable is still passed on to loadWithCache rather
            // than returned here.
            Observable observable = api != null ? api.getBreakSubmitList(type, pageNo) : null;
            // The fourth argument is always true here, and the last one is true only for page 1;
            // for page 3 it is false.
            return CacheStore.loadWithCache(requestTag, resultType, observable, true, pageNo == 1);
        }
    }

    /**
     * Not cached: the Observable is returned as soon as the API is built, so nothing is sent until
     * a caller subscribes.
     */
    public final Observable<HttpResult<Object>> praise(String publishId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{publishId}, this, changeQuickRedirect, false, 1473, new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            BreakPublishModel.BreakPublishApi api = ApiClient.INSTANCE.create(BreakPublishModel.BreakPublishApi.class);
            return api != null ? api.praise(publishId) : null;
        }
    }

    /**
     * Forwards reason and type as form fields with the id; no argument is checked or changed here.
     */
    public final Observable<HttpResult<Object>> evaluate(String publishId, String reason, int type) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{publishId, reason, new Integer(type)}, this, changeQuickRedirect, false, 1474, new Class[]{String.class, String.class, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            BreakPublishModel.BreakPublishApi api = ApiClient.INSTANCE.create(BreakPublishModel.BreakPublishApi.class);
            return api != null ? api.evaluate(publishId, reason, type) : null;
        }
    }

    /**
     * The three int flags are sent as their plain numeric values; this class attaches no meaning
     * to them.
     */
    public final Observable<HttpResult<Object>> publish(String taskId, String source, int anonymous, int allowLook, int type) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{taskId, source, new Integer(anonymous), new Integer(allowLook), new Integer(type)}, this, changeQuickRedirect, false, 1472, new Class[]{String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            BreakPublishModel.BreakPublishApi api = ApiClient.INSTANCE.create(BreakPublishModel.BreakPublishApi.class);
            return api != null ? api.publish(taskId, source, anonymous, allowLook, type) : null;
        }
    }

    /**
     * Same shape as praise: one publish_id form field and no caching.
     */
    public final Observable<HttpResult<Object>> appeal(String publishId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{publishId}, this, changeQuickRedirect, false, 1475, new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            BreakPublishModel.BreakPublishApi api = ApiClient.INSTANCE.create(BreakPublishModel.BreakPublishApi.class);
            return api != null ? api.appeal(publishId) : null;
        }
    }

    //******************************************** interface *********************************************
    private interface BreakPublishApi {
        /**
         * Arguments become query parameters; type 2 and page 3 request
         * icebreak.publish/publishlist?type=2&page=3.
         */
        @GET("icebreak.publish/publishlist")
        Observable<HttpResult<MultiPageEntity<BreakSubmitEntity>>> getBreakSubmitList(@Query("type") int type,
                                                                                      @Query("page") int pageNo);

        /**
         * FormUrlEncoded makes each Field value a form entry in the POST body rather than part of
         * the URL.
         */
        @FormUrlEncoded
        @POST("icebreak.publish/dopraise")
        Observable<HttpResult<Object>> praise(@Field("publish_id") String publishId);

        @FormUrlEncoded
        @POST("icebreak.publish/evaluate")
        Observable<HttpResult<Object>> evaluate(@Field("publish_id") String publishId,
                                                @Field("reason") String reason,
                                                @Field("type") int type);

        /**
         * The parameter names taskId and allowLook map to the wire names task_id and allow_look.
         */
        @FormUrlEncoded
        @POST("icebreak.publish/publish")
        Observable<HttpResult<Object>> publish(@Field("task_id") String taskId,
                                               @Field("source") String source,
                                               @Field("anonymous") int anonymous,
                                               @Field("allow_look") int allowLook,
                                               @Field("type") int type);

        @FormUrlEncoded
        @POST("icebreak.publish/appeal")
        Observable<HttpResult<Object>> appeal(@Field("publish_id") String publishId);
    }
}
