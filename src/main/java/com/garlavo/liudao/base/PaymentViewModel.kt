/*
 * Drives the payment screen: it launches Alipay or WeChat payment, polls the server for a step's
 * payment result with limited retries, and loads order payment info and payment data from
 * PaymentRepository. Each flow is an RxJava Observable passed through ioToMainThread and
 * subscribed with an observer that writes its outcome into one of four MutableLiveData fields or,
 * on failure, into messageLiveData. The screen reads those fields through the getters at the end.
 * queryPayResult also keeps its latest subscription in a field so that a new query cancels the
 * previous one.
 */
package com.garlavo.liudao.base

import android.arch.lifecycle.MutableLiveData
import com.alipay.sdk.app.PayTask
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.WXPayManager
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.PayException
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.PaymentRepository
import com.garlavo.liudao.model.entity.OrderPayEntity
import com.garlavo.liudao.model.entity.OrderPayInfoEntity
import com.garlavo.liudao.model.entity.WXPayEntity
import com.renvafen.utils.LogHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class PaymentViewModel : BaseViewModel() {

    private val payInfoLiveData = MutableLiveData<OrderPayInfoEntity>()
    private val orderPayLiveData = MutableLiveData<OrderPayEntity>()
    private val resultLiveData = MutableLiveData<String>()
    private val successLiveData = MutableLiveData<Any>()
    /**
     * Holds the subscription of the most recent queryPayResult call, so the next call can dispose
     * of it when it subscribes.
     */
    private var disposable: Disposable? = null

    /**
     * 发起支付宝支付
     */
    fun payWithAlipay(orderInfo: String?, resultValue: String?) {
        // PayTask.payV2 is a blocking call that returns the Alipay outcome as a map of strings,
        // which is why it runs inside create rather than being called directly.
        Observable.create<String> { emitter ->
            val activity = LiuDaoApplication.instance.currentActivity
            // PayTask needs an activity, so without a current activity the stream errors and
            // onError shows the generic failure message.
            if (activity == null) {
                emitter.onError(Throwable("无法打开支付页面"))
                return@create
            }
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            val payResult = AlipayResult(result["result"], result["memo"], result["resultStatus"])
            LogHelper.info("alipay支付结果: $payResult")
            // A missing resultStatus becomes an empty string, which matches no case in
            // handleResult and so changes no LiveData.
            emitter.onNext(payResult.status ?: "")
            emitter.onComplete()
        }
                .ioToMainThread()
                .safeSubscribe(object : Observer<Any> {
                    override fun onComplete() {
                        LogHelper.info("支付执行完毕")
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                        handleResult(t as String?)
                    }

                    override fun onError(e: Throwable) {
                        messageLiveData.value = "支付失败，请重试"
                    }

                    // Both 9000 and 8000 publish resultValue in the same way, so observers of
                    // resultLiveData cannot tell them apart, and unknown statuses are silently
                    // ignored.
                    private fun handleResult(status: String?) {
                        if (status == null) return
                        when (status) {
                            "9000" -> resultLiveData.value = resultValue
                            "8000" -> resultLiveData.value = resultValue
                            "6001" -> messageLiveData.value = "支付取消"
                            "6002" -> messageLiveData.value = "网络异常"
                            "4000" -> messageLiveData.value = "支付失败，请重试"
                            else -> {
                            }
                        }
                    }
                })

    }

    /**
     * 发起微信支付
     */
    fun payWithWechat(wxPayEntity: WXPayEntity?, resultValue: String?) {
        // WeChat reports its outcome through the WXPayManager callback, and every outcome,
        // failures included, is sent with onNext as an HttpResult rather than with onError,
        // leaving ResultObserver to route it to onSuccess or onFailure.
        Observable.create<HttpResult<Any>> { emitter ->
            val wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
            wxApi.registerApp("YOUR_WECHAT_APP_ID")

            // When WeChat is missing, a result with code -1 is emitted and no pay request is
            // built.
            if (!wxApi.isWXAppInstalled) {
                emitter.onNext(HttpResult("微信未安装", "-1", null))
                return@create
            }
            val payRequest = PayReq()
            WXPayManager.instance.setPayData(wxPayEntity, payRequest, wxApi)
            WXPayManager.instance.pay(object : WXPayManager.PayCallback {
                override fun onAuthDenied() {
                    emitter.onNext(HttpResult("支付拒绝", "-4", null))
                }

                override fun onCancel() {
                    emitter.onNext(HttpResult("支付取消", "-2", null))
                }

                override fun onError(errCode: Int) {
                    emitter.onNext(HttpResult("支付失败，请重试", "-1", null))
                }

                override fun onSuccess() {
                    emitter.onNext(HttpResult("支付成功", "1000", null))
                }

                override fun onUnknown() {
                    emitter.onNext(HttpResult("支付返回", "-9", null))
                }
            })
        }
                .ioToMainThread()
                .subscribeWith(object : ResultObserver<Any>() {
                    // Publishes resultValue unchanged; data is null in every HttpResult built
                    // above.
                    override fun onSuccess(data: Any?) {
                        resultLiveData.value = resultValue
                    }

                    override fun onFailure(msg: String?) {
                        messageLiveData.value = msg
                    }
                })
    }

    /**
     * 查询支付结果
     */
    fun queryPayResult(stepId: String?) {
        // Counts replies passing through map across resubscriptions and is never reset, so only
        // the first two replies have their code checked.
        var repeatCount = 0
        val payResultObserver = object : ResultObserver<Any>() {
            override fun onSuccess(data: Any?) {
                successLiveData.value = "支付成功"
            }

            override fun onFailure(msg: String?) {
                messageLiveData.value = msg
            }
        }
        val stepPay = PaymentRepository().getPayResult(stepId)
        val disposable = stepPay
                ?.map {
                    //前两次查询时检查返回码，未成功则抛出异常以触发重试
                    repeatCount++
                    if (repeatCount <= 2) {
                        // Example: a first reply with code 0 makes repeatCount 1 and throws; after
                        // a retry, a second reply of 505 makes it 2 and passes; if that reply had
                        // failed too, the third reply would pass whatever its code.
                        when (it.code) {
                            "1000", "505" -> return@map it
                            else -> throw PayException("获取支付结果失败，请稍后查看")
                        }
                    }
                    return@map it
                }
                ?.retryWhen {
                    //查询发生异常后，延迟一秒重新查询
                    val repeatCounter = AtomicInteger()
                    // Each upstream error arrives here; after a one-second delay a fresh
                    // getPayResult is run, and its reply only signals retryWhen to resubscribe to
                    // stepPay and the map; if no request can be created, that error ends the
                    // chain.
                    return@retryWhen it.takeWhile {
                        //最多重试三次，之后不再重试
                        val shouldRetry = repeatCounter.andIncrement != 3
                        return@takeWhile shouldRetry
                    }.delay(1, TimeUnit.SECONDS).flatMap {
                        //重新查询支付结果，无法创建请求时发送异常
                        return@flatMap PaymentRepository().getPayResult(stepId)
                                ?: Observable.error<HttpResult<Any>>(Throwable("未知异常错误"))
                    }
                }
                ?.ioToMainThread()
                ?.doOnSubscribe {
                    // Runs at subscribe time, before the field is reassigned, so it disposes the
                    // previous query and an older poll stops writing results.
                    this@PaymentViewModel.disposable?.apply { dispose() }
                }
                ?.subscribeWith(payResultObserver)

        // The local val shadows the field; it is stored here so that the next call's doOnSubscribe
        // can find it.
        this.disposable = disposable
        addDisposable(disposable)
    }

    /**
     * 加载【订单支付】的基本信息
     */
    fun loadOrderPayInfo(category: String, orderNo: String?) {
        val payInfoObserver = object : ResultObserver<OrderPayInfoEntity>() {
            override fun onSuccess(data: OrderPayInfoEntity?) {
                // Writes through the orderPayInfo property, which returns payInfoLiveData.
                orderPayInfo.value = data
            }

            override fun onFailure(msg: String?) {
                messageLiveData.value = msg
            }
        }
        // A new PaymentRepository is made for each call; if it returns null, no request runs and
        // nothing is posted.
        PaymentRepository().getPayments(category, orderNo)
                ?.ioToMainThread()
                ?.subscribeWith(payInfoObserver)
                .apply {
                    addDisposable(this)
                }
    }

    /**
     * 获取【订单支付】的支付数据
     */
    fun loadOrderPay(category: String, orderNo: String?, sourceType: String?) {
        val orderPayObserver = object : ResultObserver<OrderPayEntity>() {
            override fun onSuccess(data: OrderPayEntity?) {
                orderPayLiveData.value = data
            }

            override fun onFailure(msg: String?) {
                messageLiveData.value = msg
            }
        }
        PaymentRepository().payBusiness(category, orderNo, sourceType)
                ?.ioToMainThread()
                ?.subscribeWith(orderPayObserver)
                .apply {
                    addDisposable(this)
                }
    }

    /**
     * Exposes the backing MutableLiveData itself, so observers share the same instance that
     * loadOrderPayInfo writes.
     */
    val orderPayInfo: MutableLiveData<OrderPayInfoEntity>
        get() = payInfoLiveData

    fun getOrderPayLiveData(): MutableLiveData<OrderPayEntity> {
        return orderPayLiveData
    }

    fun getResultLiveData(): MutableLiveData<String> {
        return resultLiveData
    }

    fun getSuccessLiveData(): MutableLiveData<Any> {
        return successLiveData
    }

    /**
     * Only status is read; result and memo are private and appear only in the logged toString.
     */
    private data class AlipayResult(
            private val result: String?,
            private val memo: String?,
            val status: String?
    )
}
