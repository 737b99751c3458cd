/*
 * Builds the request streams for the points screens: a paged goods list, a paged points log and a
 * goods exchange. Each public method first asks PatchProxy.proxy for a result and returns it when
 * isSupported is set. Otherwise it creates a PointsService through ApiClient and builds the
 * Retrofit call. The two list methods then hand that call, with a per-page cache key and a Gson
 * type, to CacheStore.loadWithCache. The exchange is returned directly and is not cached.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.PointsBillEntity;
import com.garlavo.liudao.model.entity.PointsGoodsEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 积分数据
 *
 */
public final class PointsModel {
    /**
     * Static redirect handed to every PatchProxy.proxy call in this class; nothing in this class
     * assigns it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Retrofit interface whose calls are all form-encoded POSTs; the page number is sent as the
     * page field.
     */
    private interface PointsService {
        @FormUrlEncoded
        @POST("account.integral/home")
        Observable<HttpResult<MultiPageEntity<PointsGoodsEntity>>> getPointsGoods(
            @Field("page") int page
        );

        @FormUrlEncoded
        @POST("account.integral/integrallog")
        Observable<HttpResult<MultiPageEntity<PointsBillEntity>>> getPointsBill(
            @Field("page") int page,
            @Field("page_size") int pageSize
        );

        @FormUrlEncoded
        @POST("account.integral/exchange")
        Observable<HttpResult<Object>> exchangePoints(
            @Field("goods_id") String goodsId
        );

        /**
         * 带默认参数的调用，mask 第 2 位表示 pageSize 取默认值 20
         */
        final class PointsBillDefaults {
            public static ChangeQuickRedirect changeQuickRedirect;

            @FormUrlEncoded
            @POST("account.integral/integrallog")
            public static Observable<HttpResult<MultiPageEntity<PointsBillEntity>>> getPointsBill(
                PointsService service, int page, int pageSize, int mask, Object handler) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{service, Integer.valueOf(page), Integer.valueOf(pageSize),
                        Integer.valueOf(mask), handler}, null, changeQuickRedirect, true, 1596,
                        new Class[]{PointsService.class, int.class, int.class, int.class, Object.class}, Observable.class);
                if (proxyResult.isSupported) {
                    return (Observable) proxyResult.result;
                }
                // A non-null handler is rejected with UnsupportedOperationException before any
                // request is built; getPointsBillList always passes null.
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPointsBillList");
                }
                // Worked case from getPointsBillList: pageSize 0 and mask 2 give 2 & 2 = 2, which
                // is not 0, so page_size is sent as 20 and the 0 is discarded.
                return service.getPointsBill(page, (mask & 2) != 0 ? 20 : pageSize);
            }
        }
    }

    /**
     * 获取积分商品列表
     */
    public final Observable<HttpResult<MultiPageEntity<PointsGoodsEntity>>> getPointsGoodsList(int page) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{Integer.valueOf(page)}, this, changeQuickRedirect, false, 1593,
                new Class[]{int.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // The page is part of the key, so each page is cached separately; for example, page 3
        // gives getPointsGoodsList?pageNO=3.
        String cacheKey = "getPointsGoodsList?pageNO=" + page;
        Type typeToken = new PointsGoodsType().getType();
        PointsService service = ApiClient.INSTANCE.create(PointsService.class);
        // If ApiClient returns no service, the request is null, and it is still passed on to
        // CacheStore.
        Observable<HttpResult<MultiPageEntity<PointsGoodsEntity>>> request = service == null ? null : service.getPointsGoods(page);
        // The last flag is true only for page 1, so the first page is loaded with different
        // settings from later pages.
        return CacheStore.loadWithCache(cacheKey, typeToken, request, true, page == 1);
    }

    /**
     * 获取积分明细
     */
    public final Observable<HttpResult<MultiPageEntity<PointsBillEntity>>> getPointsBillList(int page) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{Integer.valueOf(page)}, this, changeQuickRedirect, false, 1594,
                new Class[]{int.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        String cacheKey = "getPointsBillList?pageNO=" + page;
        Type typeToken = new PointsBillType().getType();
        PointsService service = ApiClient.INSTANCE.create(PointsService.class);
        // Routes through the defaults helper with mask 2, so the placeholder 0 for pageSize is
        // replaced by 20.
        Observable<HttpResult<MultiPageEntity<PointsBillEntity>>> request = service == null ? null : PointsService.PointsBillDefaults.getPointsBill(service, page, 0, 2, null);
        return CacheStore.loadWithCache(cacheKey, typeToken, request, true, page == 1);
    }

    /**
     * 积分兑换商品
     */
    public final Observable<HttpResult<Object>> exchangePoints(String goodsId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{goodsId}, this, changeQuickRedirect, false, 1595,
                new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        PointsService service = ApiClient.INSTANCE.create(PointsService.class);
        // The exchange is not cached; the call goes out directly, and null is returned when
        // ApiClient yields no service.
        return service == null ? null : service.exchangePoints(goodsId);
    }
}
