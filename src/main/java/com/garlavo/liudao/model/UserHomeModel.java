/*
 * Calls the personal.social and personal.home endpoints to report a user, send impressionEvaluate
 * for a user, load a user's home page with an optional position, submit a home application and
 * send recordClickFloat for a user. Each of the five public methods first offers its arguments to
 * the Robust PatchProxy hook and returns the hook's result when isSupported is set; otherwise it
 * asks ApiClient for the Retrofit service and returns null if none comes back. The GET calls put
 * their values in the query string, the POST calls in a form-encoded body.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.UserHomeEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 用户主页数据模型
 * <p>
 * 主要实现：
 * 获取个人主页数据：
 * 上报用户数据：
 * 留下印象数据：
 */
public final class UserHomeModel {
    /**
     * Robust hook handle passed to PatchProxy.proxy by every public method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface UserHomeService {

        /**
         * Seven form fields; type and mute are ints written as decimal text, and any null string
         * field is left out of the body.
         */
        @FormUrlEncoded
        @POST("personal.social/report")
        Observable<HttpResult<Object>> reportUser(@Field("type") int type, @Field("business_id") String business_id, @Field("user_id") String user_id,
                                                  @Field("reason") String reason, @Field("description") String description, @Field("images") String images, @Field("mute") int mute);

        @FormUrlEncoded
        @POST("personal.social/impressionEvaluate")
        Observable<HttpResult<Object>> impressionEvaluate(@Field("user_id") String user_id);

        /**
         * lng and lat are boxed Double, so either may be null and is then dropped from the query;
         * getHomePage("42", null, null) requests homepage with only user_id=42.
         */
        @GET("personal.home/homepage")
        Observable<HttpResult<UserHomeEntity>> getHomePage(@Query("user_id") String user_id, @Query("lng") Double lng, @Query("lat") Double lat);

        /**
         * type is a String here, unlike the int type of reportUser; wechat is passed through as
         * given.
         */
        @FormUrlEncoded
        @POST("personal.home/applyhome")
        Observable<HttpResult<Object>> applyHome(@Field("user_id") String user_id, @Field("type") String type, @Field("wechat") String wechat);

        /**
         * A GET carrying only user_id in the query, typed as HttpResult<Object> so no response
         * payload is read.
         */
        @GET("personal.home/recordClickFloat")
        Observable<HttpResult<Object>> recordClickFloat(@Query("user_id") String user_id);
    }

    /**
     * 上报用户
     */
    public final Observable<HttpResult<Object>> reportUser(int type, String business_id, String user_id, String reason, String description, String images, int mute) {
        // The two ints are boxed in the Object[] while the Class[] records Integer.TYPE, keeping
        // the signature the hook compares with the int parameters.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(type), business_id, user_id, reason, description, images, new Integer(mute)}, this, changeQuickRedirect, false, 1689, new Class[]{Integer.TYPE, String.class, String.class, String.class, String.class, String.class, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UserHomeService reportUserService = ApiClient.INSTANCE.create(UserHomeService.class);
        return reportUserService != null ? reportUserService.reportUser(type, business_id, user_id, reason, description, images, mute) : null;
    }

    /**
     * 留下印象
     */
    public final Observable<HttpResult<Object>> impressionEvaluate(String user_id) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{user_id}, this, changeQuickRedirect, false, 1690, new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UserHomeService impressionEvaluateService = ApiClient.INSTANCE.create(UserHomeService.class);
        return impressionEvaluateService != null ? impressionEvaluateService.impressionEvaluate(user_id) : null;
    }

    /**
     * 获取个人主页数据
     */
    public final Observable<HttpResult<UserHomeEntity>> getHomePage(String user_id, Double lng, Double lat) {
        // Double.class, not Double.TYPE, because lng and lat are boxed; changing them to double
        // would require Double.TYPE in this array.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{user_id, lng, lat}, this, changeQuickRedirect, false, 1687, new Class[]{String.class, Double.class, Double.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UserHomeService getHomePageService = ApiClient.INSTANCE.create(UserHomeService.class);
        return getHomePageService != null ? getHomePageService.getHomePage(user_id, lng, lat) : null;
    }

    /**
     * 提交主页申请
     */
    public final Observable<HttpResult<Object>> applyHome(String user_id, String type, String wechat) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{user_id, type, wechat}, this, changeQuickRedirect, false, 1688, new Class[]{String.class, String.class, String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UserHomeService applyHomeService = ApiClient.INSTANCE.create(UserHomeService.class);
        return applyHomeService != null ? applyHomeService.applyHome(user_id, type, wechat) : null;
    }

    /**
     * 记录悬浮窗点击
     */
    public final Observable<HttpResult<Object>> recordClickFloat(String user_id) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{user_id}, this, changeQuickRedirect, false, 1691, new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UserHomeService recordClickFloatService = ApiClient.INSTANCE.create(UserHomeService.class);
        // A null service makes this return null, so callers must check before subscribing.
        return recordClickFloatService != null ? recordClickFloatService.recordClickFloat(user_id) : null;
    }
}
