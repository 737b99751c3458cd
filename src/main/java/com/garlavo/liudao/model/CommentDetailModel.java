/*
 * Fetches one page of a comment's detail over a Retrofit GET and routes it through
 * CacheStore.loadWithCache. PatchProxy.proxy is consulted first, and its result is returned when
 * marked supported; otherwise the API is built from ApiClient.INSTANCE.create. The Gson type comes
 * from CommentDetailType, and the cache tag is built from the comment id and page number.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommentDetailEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;
import retrofit2.http.Query;

public final class CommentDetailModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Coordinates are sent to the server as boxed Doubles, so either may be null.
     */
    public final Observable<HttpResult<CommentDetailEntity>> getCommentDetail(String commentId, Double lng, Double lat, int pageNo) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{commentId, lng, lat, new Integer(pageNo)}, this, changeQuickRedirect, false, 1485, new Class[]{String.class, Double.class, Double.class, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            // For commentId "c1" and page 2, the tag is "getCommentDetail?commentId=c1&pageNO2";
            // lng and lat are not part of it.
            String requestTag = "getCommentDetail?commentId=" + commentId + "&pageNO" + pageNo;
            Type resultType = new CommentDetailType().getType();
            CommentDetailModel.CommentDetailApi api = ApiClient.INSTANCE.create(CommentDetailModel.CommentDetailApi.class);
            Observable observable = api != null ? api.getCommentDetail(commentId, lng, lat, pageNo) : null;
            // The last flag is true only when pageNo is 1.
            return CacheStore.loadWithCache(requestTag, resultType, observable, true, pageNo == 1);
        }
    }

    //******************************************** interface *********************************************

    private interface CommentDetailApi {
        /**
         * Retrofit drops any Query argument that is null, so a null lng or lat is simply not sent.
         */
        @GET("discovery.comment/followdetail")
        Observable<HttpResult<CommentDetailEntity>> getCommentDetail(@Query("comment_id") String commentId,
                                                                     @Query("lng") Double lng,
                                                                     @Query("lat") Double lat,
                                                                     @Query("page") int pageNo);

    }
}
