/*
 * Gives access to the security-question calls: listing the available questions, setting an answer
 * for a question id, checking an answer and fetching the user's own question. All four methods
 * take the same steps. They return the PatchProxy result when it is supported; otherwise they
 * create a SafeQuestionService through ApiClient and return its observable directly, or null if no
 * service is created. Nothing here is cached, unlike the list calls in PointsModel.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.SafeQuestionEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 安全问答
 *
 */
public final class SafeQuestionModel {
    /**
     * Static redirect passed to PatchProxy.proxy by all four methods.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface SafeQuestionService {
        /**
         * 获取问题列表
         */
        @POST("user.security/securityquestion")
        Observable<HttpResult<SafeQuestionEntity>> getSafeQuestion();

        /**
         * 设置问题答案
         */
        @FormUrlEncoded
        @POST("user.security/setanswer")
        Observable<HttpResult<Object>> setAnswer(
            @Field("id") Integer id,
            @Field("answer") String answer
        );

        /**
         * 校验答案
         */
        @FormUrlEncoded
        @POST("user.security/checkanswer")
        Observable<HttpResult<Object>> checkAnswer(
            @Field("answer") String answer
        );

        /**
         * 获取我的问题
         */
        @POST("user.security/getmyquestion")
        Observable<HttpResult<SafeQuestionEntity>> getMyQuestion();
    }


    /**
     * 获取安全问题列表
     */
    public final Observable<HttpResult<SafeQuestionEntity>> getSafeQuestion() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1611, new Class[0],
                Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        SafeQuestionService service = ApiClient.INSTANCE.create(SafeQuestionService.class);
        return service == null ? null : service.getSafeQuestion();
    }

    /**
     * 设置问题答案
     */
    public final Observable<HttpResult<Object>> setAnswer(Integer id, String answer) {
        // id is a boxed Integer and is declared to PatchProxy as Integer.class, not int.class, to
        // match the method signature.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{id, answer}, this, changeQuickRedirect, false, 1613,
                new Class[]{Integer.class, String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        SafeQuestionService service = ApiClient.INSTANCE.create(SafeQuestionService.class);
        // id and answer go out as form fields; checkAnswer, below, sends only the answer, with no
        // question id.
        return service == null ? null : service.setAnswer(id, answer);
    }

    /**
     * 校验答案
     */
    public final Observable<HttpResult<Object>> checkAnswer(String answer) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{answer}, this, changeQuickRedirect, false, 1614,
                new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        SafeQuestionService service = ApiClient.INSTANCE.create(SafeQuestionService.class);
        // As in the other methods here, a missing service makes this return null instead of an
        // observable.
        return service == null ? null : service.checkAnswer(answer);
    }

    /**
     * 获取已录入的安全问题
     */
    public final Observable<HttpResult<SafeQuestionEntity>> getMyQuestion() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1612, new Class[0],
                Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        SafeQuestionService service = ApiClient.INSTANCE.create(SafeQuestionService.class);
        return service == null ? null : service.getMyQuestion();
    }
}
