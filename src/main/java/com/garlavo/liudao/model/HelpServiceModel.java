/*
 * Builds the help-and-customer-service requests. getHelpServiceList passes the staff-list call
 * through CacheStore.loadWithCache under the key "getHelpServiceList". getFrequentlyQuestionList
 * returns the frequent-question call straight from the network with no cache. Both methods first
 * run the PatchProxy check, then get a HelpServiceApi proxy from ApiClient.INSTANCE and call one
 * of its two GET endpoints.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.HelpServiceEntity;
import com.garlavo.liudao.model.entity.QuestionListEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;

/**
 * 帮助与客服
 */
public final class HelpServiceModel {

    /**
     * Patch hook passed to every PatchProxy.proxy call in this class; when the proxy result
     * reports isSupported, its result replaces the method body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 获取客服
     */
    public final Observable<HttpResult<CommonListEntity<HelpServiceEntity>>> getHelpServiceList() {
        // A supported patch result is cast and returned at once, so nothing below runs and no
        // request is built.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1521, new Class[0], Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        ApiClient apiClient = ApiClient.INSTANCE;
        // The TypeToken subclass keeps the full generic type, which a plain class literal loses to
        // erasure, and hands it to loadWithCache together with the key.
        Type tr = new HelpServiceResultType().getType();
        HelpServiceApi helpServiceApi = (HelpServiceApi) apiClient.create(HelpServiceApi.class);
        // If create returns null, the cache call receives a null network source instead of the
        // code throwing here.
        return CacheStore.loadWithCache("getHelpServiceList", tr, helpServiceApi != null ? helpServiceApi.fetchStaffs() : null, true, true);
    }

    /**
     * 常用问题列表
     */
    public final Observable<HttpResult<CommonListEntity<QuestionListEntity>>> getFrequentlyQuestionList() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1522, new Class[0], Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        ApiClient apiClient = ApiClient.INSTANCE;
        HelpServiceApi api = (HelpServiceApi) apiClient.create(HelpServiceApi.class);
        // Not cached; returns null when no API proxy is created.
        return api != null ? api.fetchFrequentQuestions() : null;
    }

    private interface HelpServiceApi {

        //客服列表
        @GET("app.custom/getstaffs")
        Observable<HttpResult<CommonListEntity<HelpServiceEntity>>> fetchStaffs();

        //常用问题
        @GET("app.custom/getfrequentlyQuestion")
        Observable<HttpResult<CommonListEntity<QuestionListEntity>>> fetchFrequentQuestions();
    }
}
