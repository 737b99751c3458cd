/*
 * Offers three user-label requests as RxJava Observables over a private Retrofit interface created
 * through ApiClient. Every public method first hands its arguments and a fixed numeric id to
 * PatchProxy, and returns the proxied result when isSupported is set; only otherwise does it build
 * the API proxy and call it. getUserLabels alone routes through CacheStore.loadWithCache with a
 * constant key and the UserLabelType token, while appealLabel and labelSomeone return the raw
 * network Observable.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.UserLabelEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 用户标签相关接口
 */
public final class UserLabelModel {
    /**
     * Static hook handed to PatchProxy by every method here, each call tagged with its own id.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface UserLabelApi {
        @GET("personal.social/myimpression")
        Observable<HttpResult<CommonListEntity<UserLabelEntity>>> fetchUserLabels();

        @FormUrlEncoded
        @POST("personal.social/appeallabel")
        Observable<HttpResult<Object>> appealLabel(@Field("message_id") String messageId);

        @FormUrlEncoded
        @POST("personal.social/labelsomeone")
        Observable<HttpResult<Object>> labelSomeone(@Field("user_id") String userId,
                                                    @Field("label_ids") String labelIds);
    }

    /**
     * 获取标签列表
     */
    public final Observable<HttpResult<CommonListEntity<UserLabelEntity>>> getUserLabels() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1704, new Class[0], Observable.class);
        if (proxy.isSupported) {
            return (Observable) proxy.result;
        }
        // The TypeToken subclass preserves generic arguments lost to erasure, so CacheStore
        // receives the parameterised HttpResult type rather than a raw class.
        Type type = new UserLabelType().getType();
        UserLabelApi labelApi = ApiClient.INSTANCE.create(UserLabelApi.class);
        Observable<HttpResult<CommonListEntity<UserLabelEntity>>> server = labelApi != null ? labelApi.fetchUserLabels() : null;
        // Every call uses the same constant key; if ApiClient returned null, that null Observable
        // is what CacheStore receives.
        return CacheStore.loadWithCache("getUserLabel", type, server, true, true);
    }

    /**
     * 申诉标签
     */
    public final Observable<HttpResult<Object>> appealLabel(String messageId) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{messageId}, this, changeQuickRedirect, false, 1706, new Class[]{String.class}, Observable.class);
        if (proxy.isSupported) {
            return (Observable) proxy.result;
        }
        UserLabelApi labelApi = ApiClient.INSTANCE.create(UserLabelApi.class);
        // Not routed through CacheStore; when ApiClient yields no proxy, the caller receives null
        // instead of an Observable.
        return labelApi != null ? labelApi.appealLabel(messageId) : null;
    }

    /**
     * 给某人打标签
     */
    public final Observable<HttpResult<Object>> labelSomeone(String userId, String labelIds) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{userId, labelIds}, this, changeQuickRedirect, false, 1705, new Class[]{String.class, String.class}, Observable.class);
        if (proxy.isSupported) {
            return (Observable) proxy.result;
        }
        UserLabelApi labelApi = ApiClient.INSTANCE.create(UserLabelApi.class);
        return labelApi != null ? labelApi.labelSomeone(userId, labelIds) : null;
    }
}
