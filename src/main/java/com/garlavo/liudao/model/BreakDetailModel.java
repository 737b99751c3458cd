/*
 * Loads the detail of one item by id, sort and page through the cache layer. After the Robust hook
 * declines, getBreakDetail builds a key from all three inputs and passes the Retrofit observable
 * for icebreak.task/itemdetail to CacheStore.loadWithCache, or null when ApiClient yields no
 * service.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.BreakDetailEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

public final class BreakDetailModel {
    // Robust hot-patch hook
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<BreakDetailEntity>> getBreakDetail(String breakId, Integer sortType, int page) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{breakId, sortType, new Integer(page)}, this, changeQuickRedirect, false, 1456, new Class[]{String.class, Integer.class, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // A null sortType shows as "null" in the key, as in
        // "getBreakDetail?breakId=a1&sort=null&pageNO=1", while Retrofit leaves the null sort
        // query out of the request. Only page 1 sets the last loadWithCache flag.
        String str = "getBreakDetail?breakId=" + breakId + "&sort=" + sortType + "&pageNO=" + page;
        Type type = new BreakDetailTypeToken().getType();
        BreakDetailService service = ApiClient.INSTANCE.create(BreakDetailService.class);
        // mask 8: the first flag takes its default
        return CacheStore.loadWithCache(str, type, service != null ? service.fetchBreakDetail(breakId, sortType, page) : null, true, page == 1);
    }

    private interface BreakDetailService {

        @retrofit2.http.GET(value = "icebreak.task/itemdetail")
        Observable<HttpResult<BreakDetailEntity>> fetchBreakDetail(@retrofit2.http.Query(value = "task_id") String breakId, @retrofit2.http.Query(value = "sort") Integer sortType, @retrofit2.http.Query(value = "page") int page);

    }
}
