/*
 * Fetches the topic list through Retrofit and passes the request, with the key getTopicList and
 * its full generic Type, to CacheStore.loadWithCache, returning that call's result. The Robust
 * patch hook is consulted first and, when it reports isSupported, its result is returned before
 * any service or cache call.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.TopicListEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;

/**
 * 话题数据模型
 * <p>
 * 主要实现：
 * 话题列表：
 */
public final class TopicModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface TopicService {

        @GET("discovery.topic/topiclist")
        Observable<HttpResult<CommonListEntity<TopicListEntity>>> getTopicList();
    }

    /**
     * 获取话题列表
     */
    public final Observable<HttpResult<CommonListEntity<TopicListEntity>>> getTopicList() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1672, new Class[0], Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // getType on the TypeToken subclass yields HttpResult<CommonListEntity<TopicListEntity>>
        // intact, which a plain Class object cannot express.
        Type type = new TopicListTypeToken().getType();
        TopicService topicService = ApiClient.INSTANCE.create(TopicService.class);
        // Null when ApiClient returns no service, and it is still handed to CacheStore, so the
        // outcome then rests on loadWithCache.
        Observable<HttpResult<CommonListEntity<TopicListEntity>>> topicListObservable = topicService != null ? topicService.getTopicList() : null;
        // mask 24: the two flag arguments take their default values
        return CacheStore.loadWithCache("getTopicList", type, topicListObservable, true, true);
    }
}
