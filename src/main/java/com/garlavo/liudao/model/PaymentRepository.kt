/*
 * Wraps three payment endpoints using Retrofit and RxJava. Each public method asks ApiClient for a
 * PaymentService proxy and passes its arguments through unchanged. The two POST calls send form
 * fields, and the result lookup is a GET that carries order_sn as a query parameter. No request
 * runs here: callers must subscribe to the returned Observable, which is null if no service was
 * created.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.OrderPayEntity
import com.garlavo.liudao.model.entity.OrderPayInfoEntity

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

class PaymentRepository {

    /**
     * 获取支付信息
     */
    fun getPayments(category: String, businessId: String?): Observable<HttpResult<OrderPayInfoEntity>>? {
        val service: PaymentService? = ApiClient.create(PaymentService::class.java)
        // If create returns null, the safe call makes this method return null instead of throwing.
        return service?.getPayments(category, businessId)
    }


    /**
     * 支付订单
     */
    fun payBusiness(category: String, businessId: String?, channel: String?): Observable<HttpResult<OrderPayEntity>>? {
        val service: PaymentService? = ApiClient.create(PaymentService::class.java)
        return service?.payBusiness(category, businessId, channel)
    }

    /**
     * 获取支付结果
     */
    fun getPayResult(orderSn: String?): Observable<HttpResult<Any>>? {
        val service: PaymentService? = ApiClient.create(PaymentService::class.java)
        return service?.getPayResult(orderSn)
    }


    private interface PaymentService {

        /**
         * Retrofit requires FormUrlEncoded so that the Field parameters are sent as a form body.
         */
        @FormUrlEncoded
        @POST("account.account/getpayments")
        fun getPayments(@Field("category") category: String, @Field("business_id") businessId: String?): Observable<HttpResult<OrderPayInfoEntity>>

        @FormUrlEncoded
        @POST("account.account/paybusiness")
        fun payBusiness(@Field("category") category: String, @Field("business_id") businessId: String?, @Field("channel") channel: String?): Observable<HttpResult<OrderPayEntity>>

        /**
         * A GET request cannot take Field parameters, so order_sn goes in the URL query.
         */
        @GET("account.account/getpayresult")
        fun getPayResult(@Query("order_sn") orderSn: String?): Observable<HttpResult<Any>>

    }

}
