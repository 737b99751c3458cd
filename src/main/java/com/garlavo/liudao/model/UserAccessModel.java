/*
 * Reads a user's access data and records a view of media through two Retrofit calls on the
 * personal.access endpoints. Both public methods offer their arguments to the Robust PatchProxy
 * hook first and return its result when isSupported is set; otherwise they ask ApiClient for the
 * service and return null if none comes back.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.UserAccessEntity;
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
 * 用户主页权限数据模型
 * <p>
 * 主要实现：
 * 获取用户权限：
 * 做更新权限：
 */
public final class UserAccessModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface UserAccessService {

        @GET("personal.access/getaccess")
        Observable<HttpResult<UserAccessEntity>> getUserAccess(@Query("user_id") String user_id);

        /**
         * The form field is named media_ids although the parameter is media_id; the string is sent
         * as given, with type written as decimal text.
         */
        @POST("personal.access/doview")
        @FormUrlEncoded
        Observable<HttpResult<Object>> doView(@Field("media_ids") String media_id, @Field("type") int type);
    }

    /**
     * 获取用户主页相关权限信息
     */
    public final Observable<HttpResult<UserAccessEntity>> getUserAccess(String user_id) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{user_id}, this, changeQuickRedirect, false, 1678, new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UserAccessService getUserAccessService = ApiClient.INSTANCE.create(UserAccessService.class);
        return getUserAccessService != null ? getUserAccessService.getUserAccess(user_id) : null;

    }

    /**
     * 查看用户图片视频
     */
    public final Observable<HttpResult<Object>> doView(String media_id, int type) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{media_id, new Integer(type)}, this, changeQuickRedirect, false, 1679, new Class[]{String.class, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UserAccessService doViewService = ApiClient.INSTANCE.create(UserAccessService.class);
        return doViewService != null ? doViewService.doView(media_id, type) : null;
    }
}
