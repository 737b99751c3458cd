/*
 * Base RxJava observer for network calls. It turns each emitted HttpResult into an onSuccess or
 * onFailure callback, and it maps stream errors to user-readable messages. onSubscribe stores the
 * upstream Disposable, so this object can itself be disposed as a Disposable. onNext hands each
 * item to dispatchResult, which branches on success and on the server codes 305 and 101. onError
 * picks a message and, like ordinary server failures, routes it through dispatchFailure to
 * onFailure.
 */
package com.garlavo.liudao.http

import com.google.gson.JsonParseException
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.GlobalFilterEntity
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.router.Router
import com.renvafen.utils.NetworkUtils
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONException
import retrofit2.HttpException

/**
 * description ：请求回调
 */
abstract class ResultObserver<T> : Observer<Any>, Disposable {

    private var upstream: Disposable? = null

    override fun dispose() {
        upstream?.dispose()
    }

    override fun isDisposed(): Boolean {
        // Reports disposed before onSubscribe has run, because there is no upstream yet.
        return upstream?.isDisposed ?: true
    }

    override fun onComplete() {

    }

    override fun onError(throwable: Throwable) {
        val application = LiuDaoApplication.instance
        // With a network, the exception type picks the message: HttpException keeps its status
        // code and reason, PayException passes its own message, and any other type gets a generic
        // string.
        val message = if (NetworkUtils.isNetworkAvailable(application)) {
            when {
                throwable is SocketTimeoutException -> application.getString(R.string.message_server_timeout)
                throwable is JsonParseException
                        || throwable is JSONException -> application.getString(R.string.message_data_unavailable)
                throwable is UnknownHostException
                        || throwable is ConnectException -> application.getString(R.string.message_network_un_smooth)
                throwable is HttpException -> "HTTP ${throwable.code()} ${throwable.message()}"
                throwable is PayException -> throwable.message
                else -> application.getString(R.string.message_server_unavailable)
            }
        } else {
            // Offline with a live activity in front, a network dialog is shown and onFailure
            // receives null; with no such activity, a fallback string is used instead.
            val activity = application.currentActivity
            if (activity != null && !activity.isFinishing) {
                UiUtils.showNetworkDialog(activity)
                null
            } else {
                application.getString(R.string.message_network_unavailable)
            }
        }
        // Stream errors always reach dispatchFailure with the code "-1".
        dispatchFailure(message, "-1")
    }

    override fun onNext(t: Any) {
        // Each item is treated as an HttpResult whose data is of type T.
        dispatchResult(t as HttpResult<T>)
    }

    override fun onSubscribe(disposable: Disposable) {
        upstream = disposable
    }

    @Suppress("UNCHECKED_CAST")
    open fun dispatchResult(result: HttpResult<T>?) {
        if (result == null) {
            onFailure("result is empty")
        } else if (result.isSuccess) {
            onSuccess(result.data)
        } else if ("305" == result.code) {// 需要审核
            val data = result.data
            if (data is GlobalFilterEntity) {
                val activity = LiuDaoApplication.instance.currentActivity
                if (activity is BaseActivity) {
                    Router.getInstance().buildBundleRequest("liudao://channel/check")
                            .put("check_edit", data.is_examine_data)
                            .put("check_status", data.channel_examine)
                            .put("check_image", if (ScreenUtils.isTallScreen(activity)) data.img_android_18_9 else data.img_android_16_9)
                            .put("check_msg", result.message)
                            .withCallback(FragmentShowCallback(activity))
                            .navigate()
                }
            }
        } else if ("101" == result.code) {// 账号已注销
            // Code 101 only broadcasts "user_logout" on RxBus; the subclass gets no callback.
            RxBus.getInstance().send("user_logout")
        } else {
            dispatchFailure(result.message, result.code)
        }
    }

    abstract fun onSuccess(data: T?)

    abstract fun onFailure(message: String?)

    /**
     * Hook that also receives the server code, or "-1" for stream errors; the default passes on
     * only the message.
     */
    open fun dispatchFailure(message: String?, code: String?) {
        onFailure(message)
    }
}
