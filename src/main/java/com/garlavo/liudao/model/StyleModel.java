/*
 * Loads the list of style entries through a single GET. It returns the PatchProxy result when that
 * is supported; otherwise it wraps the Retrofit call in CacheStore.loadWithCache with the
 * StyleListType Gson type.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.StyleListEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;

/**
 * 装扮数据
 *
 */
public final class StyleModel {
    /**
     * Static redirect passed to PatchProxy.proxy by getStyleList.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface StyleService {
        /**
         * 获取装扮信息
         */
        @GET("common/getstylelist")
        Observable<HttpResult<CommonListEntity<StyleListEntity>>> getStyleList();
    }

    /**
     * 获取装扮列表
     */
    public final Observable<HttpResult<CommonListEntity<StyleListEntity>>> getStyleList() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1637, new Class[0],
                Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        Type typeToken = new StyleListType().getType();
        StyleService service = ApiClient.INSTANCE.create(StyleService.class);
        Observable<HttpResult<CommonListEntity<StyleListEntity>>> request = service == null ? null : service.getStyleList();
        // A fixed key is used because the request has no parameters; a null service still reaches
        // CacheStore as a null request.
        return CacheStore.loadWithCache("getStyleList", typeToken, request, true, true);
    }
}
