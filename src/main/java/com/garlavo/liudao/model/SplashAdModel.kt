/*
 * Fetches the splash media with a GET through ApiClient.create and maps the response through
 * SplashAdMapper to a single SplashAdEntity.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.SplashAdEntity
import io.reactivex.Observable
import retrofit2.http.GET

class SplashAdModel {

    /**
     * Returns null when ApiClient.create yields null.
     */
    fun getSplashAd(): Observable<HttpResult<SplashAdEntity>>? {
        return ApiClient.create(SplashAdApi::class.java)
                ?.fetchFlashMedia()
                ?.map(SplashAdMapper)
    }

    private interface SplashAdApi {

        @GET("app.flash/getflashmedia")
        fun fetchFlashMedia(): Observable<HttpResult<Map<String, SplashAdEntity>>>
    }
}
