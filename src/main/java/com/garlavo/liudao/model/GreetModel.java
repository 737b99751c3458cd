/*
 * Wraps the two greeting endpoints, reading the greeting list and saving one greeting text, as
 * RxJava Observables from a Retrofit service that each method asks ApiClient for on every call.
 * Both public methods first offer their arguments to the Robust PatchProxy hook and return the
 * hook's result when it reports isSupported; otherwise they fall through to the Retrofit call. A
 * null service from ApiClient makes the method return null instead of an Observable.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.GreetInfoEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 打招呼数据模型
 * <p>
 * 主要实现：
 * 获取打招呼句子：
 * 设置打招呼句子：
 */
public final class GreetModel {
    /**
     * Robust hook handle shared by all instances and passed to PatchProxy.proxy at the start of
     * each public method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface GreetService {

        @GET("user.greet/greetlist")
        Observable<HttpResult<GreetInfoEntity>> getGreetList();

        /**
         * greet_content is sent as one form-encoded field in the POST body, and a null value
         * leaves the field out.
         */
        @FormUrlEncoded
        @POST("user.greet/greetSet")
        Observable<HttpResult<Object>> setGreet(@Field("greet_content") String greet_content);
    }

    /**
     * 获取打招呼句子
     */
    public final Observable<HttpResult<GreetInfoEntity>> getGreetList() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1685, new Class[0], Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        GreetService getGreetListService = ApiClient.INSTANCE.create(GreetService.class);
        return (Observable) (getGreetListService != null ? getGreetListService.getGreetList() : null);
    }

    /**
     * 设置打招呼句子
     */
    public final Observable<HttpResult<Object>> setGreet(String greet_content) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{greet_content}, this, changeQuickRedirect, false, 1686, new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        GreetService setGreetService = ApiClient.INSTANCE.create(GreetService.class);
        return setGreetService != null ? setGreetService.setGreet(greet_content) : null;
    }
}
