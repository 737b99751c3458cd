/*
 * Performs a blocking GET through ApiClient: blockingFirst waits on the current thread for the
 * first reply and returns its data.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.IPLocationEntity
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * The caller's place by its IP address, as the server sees it. Called on a worker thread; null when the
 * lookup fails.
 */
class IpLocationModel {

    private interface IpLocationApi {
        @GET("common/getiplocation")
        fun getIpLocation(): Observable<HttpResult<IPLocationEntity>>
    }

    fun fetchIpLocation(): IPLocationEntity? = try {
        ApiClient.create(IpLocationApi::class.java).getIpLocation().blockingFirst().data
    } catch (e: Exception) {
        null
    }
}
