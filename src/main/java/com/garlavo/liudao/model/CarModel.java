/*
 * Loads the car brand list and the car list of one brand over two Retrofit GET calls. Each method
 * first tries PatchProxy.proxy and returns its result when that result is marked supported.
 * Otherwise it builds a CarApi from ApiClient.INSTANCE.create and passes the request Observable, a
 * cache tag and a Gson type to CacheStore.loadWithCache with both trailing flags true.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CarBrandEntity;
import com.garlavo.liudao.model.entity.CarListEntity;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;
import retrofit2.http.Query;

public final class CarModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Takes no arguments, so one fixed tag covers every call.
     */
    public final Observable<HttpResult<CommonListEntity<CarBrandEntity>>> getCarBrandList() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1476, new Class[0], Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            Type resultType = new CarBrandListType().getType();
            CarModel.CarApi api = ApiClient.INSTANCE.create(CarModel.CarApi.class);
            Observable observable = api != null ? api.getCarBrandList() : null;
            // Both flags are true because the brand list has no paging.
            return CacheStore.loadWithCache("getCarBrandList", resultType, observable, true, true);
        }
    }

    /**
     * A null carBrandId is allowed: the tag becomes "getCarList?brandId=null", and Retrofit leaves
     * a null Query value out of the URL.
     */
    public final Observable<HttpResult<CommonListEntity<CarListEntity>>> getCarList(Integer carBrandId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{carBrandId}, this, changeQuickRedirect, false, 1477, new Class[]{Integer.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        } else {
            String requestTag = "getCarList?brandId=" + carBrandId;
            Type resultType = new CarListType().getType();
            CarModel.CarApi api = ApiClient.INSTANCE.create(CarModel.CarApi.class);
            Observable observable = api != null ? api.getCarList(carBrandId) : null;
            // Unlike the paged models, the last flag is always true, because this call has no page
            // number.
            return CacheStore.loadWithCache(requestTag, resultType, observable, true, true);
        }
    }

    //******************************************** interface *********************************************
    private interface CarApi {
        /**
         * Both endpoints live under common/ and return CommonListEntity, not a paged wrapper.
         */
        @GET("common/carbrands")
        Observable<HttpResult<CommonListEntity<CarBrandEntity>>> getCarBrandList();

        @GET("common/cars")
        Observable<HttpResult<CommonListEntity<CarListEntity>>> getCarList(@Query("brand_id") Integer brandId);
    }
}
