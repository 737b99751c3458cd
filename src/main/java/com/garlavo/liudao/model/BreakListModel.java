/*
 * Serves the break item lists and three per-item actions. The two list methods build a cache key
 * from every filter and the page. They then pass the Retrofit observable to
 * CacheStore.loadWithCache with the caller's hasNew flag and a flag set only for page 1. The
 * delay, favorite and anonymous actions post form fields keyed by task_id and return the
 * observable uncached. Each public method is first offered to the Robust hook, and each returns or
 * forwards null when ApiClient yields no service.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.BreakListEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

public final class BreakListModel {
    // Robust hot-patch hook
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<MultiPageEntity<BreakListEntity>>> getBreakCollectList(Integer filterType, int page, boolean hasNew) {
        // The boolean goes into the patch hook's argument array boxed as a Byte of 1 or 0.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{filterType, new Integer(page), new Byte(hasNew ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1458, new Class[]{Integer.class, Integer.TYPE, Boolean.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // Example: filterType 2 and page 1 give "getBreakCollectList?status=2&pageNO=1". A null
        // filterType shows as "null" in the key, and Retrofit omits the status query.
        String str = "getBreakCollectList?status=" + filterType + "&pageNO=" + page;
        Type type = new BreakListTypeToken().getType();
        BreakListService service = ApiClient.INSTANCE.create(BreakListService.class);
        // Here the fourth loadWithCache argument comes from the caller's hasNew, not the fixed
        // true that the message models pass.
        return CacheStore.loadWithCache(str, type, service != null ? service.fetchMyFavoriteBreaks(filterType, page) : null, hasNew, page == 1);
    }

    public final Observable<HttpResult<MultiPageEntity<BreakListEntity>>> getBreakList(Integer filterSelf, Integer filterSex, Integer filterCity, Integer filterType, int page, boolean hasNew) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{filterSelf, filterSex, filterCity, filterType, new Integer(page), new Byte(hasNew ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1457, new Class[]{Integer.class, Integer.class, Integer.class, Integer.class, Integer.TYPE, Boolean.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // Every filter is part of the key, so each combination is cached apart: self 1, sex null,
        // city 5, status 0 and page 2 give
        // "getBreakList?self=1&sex=null&cityId=5&status=0&pageNO=2".
        String str = "getBreakList?self=" + filterSelf + "&sex=" + filterSex + "&cityId=" + filterCity + "&status=" + filterType + "&pageNO=" + page;
        // BreakListFilteredTypeToken captures the same generic type as the BreakListTypeToken that
        // getBreakCollectList uses.
        Type type = new BreakListFilteredTypeToken().getType();
        BreakListService service = ApiClient.INSTANCE.create(BreakListService.class);
        return CacheStore.loadWithCache(str, type, service != null ? service.fetchBreakList(filterSelf, filterSex, filterCity, filterType, page) : null, hasNew, page == 1);
    }

    /**
     * Posts to the itemdelay endpoint.
     */
    public final Observable<HttpResult<Object>> delayBreakItem(String breakId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{breakId}, this, changeQuickRedirect, false, 1461, new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // breakId is sent as the form field task_id, and the reply stays untyped as Object.
        BreakListService service = ApiClient.INSTANCE.create(BreakListService.class);
        return service != null ? service.delayBreakItem(breakId) : null;
    }

    public final Observable<HttpResult<Object>> favoriteBreak(String breakId, int action) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{breakId, new Integer(action)}, this, changeQuickRedirect, false, 1459, new Class[]{String.class, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // action is posted as the form field "type" next to task_id on icebreak.task/dofavo; its
        // accepted values are not defined in this code.
        BreakListService service = ApiClient.INSTANCE.create(BreakListService.class);
        return service != null ? service.favoriteBreak(breakId, action) : null;
    }

    public final Observable<HttpResult<Object>> setBreakAnonymous(String breakId, int action) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{breakId, new Integer(action)}, this, changeQuickRedirect, false, 1460, new Class[]{String.class, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // anonymizeBreak posts to icebreak.task/anonymous with the same task_id and type fields as
        // favoriteBreak.
        BreakListService service = ApiClient.INSTANCE.create(BreakListService.class);
        return service != null ? service.anonymizeBreak(breakId, action) : null;
    }

    /**
     * Two GET list endpoints take query parameters, and Retrofit skips any null Integer among
     * them; the three POSTs are form-encoded.
     */
    private interface BreakListService {

        @retrofit2.http.GET(value = "icebreak.task/myfavo")
        Observable<HttpResult<MultiPageEntity<BreakListEntity>>> fetchMyFavoriteBreaks(@retrofit2.http.Query(value = "status") Integer filterType, @retrofit2.http.Query(value = "page") int page);

        @retrofit2.http.GET(value = "icebreak.task/itemlist")
        Observable<HttpResult<MultiPageEntity<BreakListEntity>>> fetchBreakList(@retrofit2.http.Query(value = "self") Integer filterSelf, @retrofit2.http.Query(value = "sex") Integer filterSex, @retrofit2.http.Query(value = "city_id") Integer filterCity, @retrofit2.http.Query(value = "status") Integer filterType, @retrofit2.http.Query(value = "page") int page);

        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST(value = "icebreak.task/itemdelay")
        Observable<HttpResult<Object>> delayBreakItem(@retrofit2.http.Field(value = "task_id") String breakId);

        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST(value = "icebreak.task/dofavo")
        Observable<HttpResult<Object>> favoriteBreak(@retrofit2.http.Field(value = "task_id") String breakId, @retrofit2.http.Field(value = "type") int action);

        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST(value = "icebreak.task/anonymous")
        Observable<HttpResult<Object>> anonymizeBreak(@retrofit2.http.Field(value = "task_id") String breakId, @retrofit2.http.Field(value = "type") int action);

    }
}
