/*
 * Sends one WeChat payment request and passes the result code to a caller's callback. setPayData
 * must run first to supply the order data, the empty PayReq and the API. pay then stores the
 * callback, copies each order field into the request and sends it. When the payment result
 * arrives, onResponse maps its code to one callback method. A single shared instance holds all
 * this state between calls.
 */
package com.garlavo.liudao

import com.garlavo.liudao.model.entity.WXPayEntity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI

class WXPayManager {

    /**
     * 支付结果回调
     */
    private var callback: PayCallback? = null
    /**
     * Null until setPayData is called.
     */
    private var payRequest: PayReq? = null
    private var payEntity: WXPayEntity? = null

    /**
     * 微信接口
     */
    private var wxApi: IWXAPI? = null

    fun onResponse(error_code: Int) {
        // With no callback stored by pay, the result is ignored.
        if (callback == null) return

        // Only -1 reaches onError with its code; an unlisted code such as -3 goes to onUnknown.
        when (error_code) {
            0 ->
                //支付成功
                callback?.onSuccess()
            -1 ->
                //支付错误
                callback?.onError(error_code)
            -2 ->
                //支付取消
                callback?.onCancel()
            -4 ->
                //授权拒绝
                callback?.onAuthDenied()
            else ->
                //未知错误
                callback?.onUnknown()
        }
    }

    fun pay(mCallback: PayCallback) {
        this.callback = mCallback

        // If setPayData supplied no request, these null-checked assignments are skipped.
        payRequest?.appId = payEntity?.appid
        payRequest?.partnerId = payEntity?.partnerid
        payRequest?.prepayId = payEntity?.prepayid
        payRequest?.packageValue = payEntity?.packageX
        payRequest?.nonceStr = payEntity?.noncestr
        payRequest?.timeStamp = payEntity?.timestamp
        payRequest?.sign = payEntity?.sign

        // With no API set, nothing is sent, and the stored callback fires only if onResponse is
        // called.
        if (wxApi != null) {
            wxApi?.sendReq(payRequest as BaseReq?)
        }
    }

    /**
     * 设置微信支付数据
     *
     * @param data
     */
    fun setPayData(data: WXPayEntity?, request: PayReq, iwxapi: IWXAPI?) {
        // Replaces any earlier request, order data and API, so it must be called before each pay.
        payRequest = request
        payEntity = data
        wxApi = iwxapi
    }

    /**
     * 支付回调函数
     */
    interface PayCallback {
        fun onSuccess()

        fun onError(error_code: Int)

        fun onAuthDenied()

        fun onCancel()

        fun onUnknown()
    }

    companion object {
        private var mInstance: WXPayManager? = null

        //单例
        val instance: WXPayManager
            get() {
                // Created on first access and reused after that.
                if (mInstance == null) {
                    mInstance = WXPayManager()
                }
                return mInstance!!
            }

    }
}
