/*
 * Checks the HTTP layer in two ways. Requests run through SignInterceptor on a client whose last
 * interceptor records the request and answers 200 without any network. Prepared results or errors
 * are fed to a ResultObserver subclass that records what reaches onSuccess and onFailure. The sign
 * is compared with Encrypt.getHttpSign over the expected pair string, with the nonce and time read
 * back from the request's own headers. RxBus events are caught by subscribing before the results
 * are fed.
 */
package com.garlavo.liudao.http

import android.content.Context
import android.net.ConnectivityManager
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.Encrypt
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.GlobalFilterEntity
import com.garlavo.liudao.ui.login.ChannelCheckFragment
import io.reactivex.Observable
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** A12 and the rules under every API call: the request signature, and how answers and errors reach the screens. */
@RunWith(RobolectricTestRunner::class)
class HttpRulesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** The request as SignInterceptor hands it on. */
    private fun signed(request: Request): Request {
        var seen: Request? = null
        // Interceptors run in the order added, so the recording one sees the request after
        // SignInterceptor has added its headers; because it never calls proceed, nothing leaves
        // the process.
        OkHttpClient.Builder().addInterceptor(SignInterceptor()).addInterceptor { chain ->
            seen = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "")).build()
        }.build().newCall(request).execute()
        return seen!!
    }

    private fun expectedSign(request: Request, pairs: String) =
            Encrypt.getHttpSign(pairs.replace("R", request.header("randstr")!!).replace("T", request.header("timestamp")!!))

    @Test
    fun signCoversSortedDecodedPairsWithNonceAndTime() {
        UserPrefs.instance.userToken = "tok-1"
        // A form body: pairs sorted by key, values decoded, nonce and time added.
        val post = signed(Request.Builder().url("http://127.0.0.1/x")
                .post(FormBody.Builder().add("b", "两 个").add("a", "1").build()).build())
        // The keys sort as a, b, randstr, timestamp, and each pair ends with '&'. The form value
        // keeps its space and characters unencoded.
        assertEquals(expectedSign(post, "a=1&b=两 个&randstr=R&timestamp=T&"), post.header("sign"))
        assertEquals("tok-1", post.header("token"))
        // A query: a pair without exactly one '=' is left out.
        val get = signed(Request.Builder().url("http://127.0.0.1/x?z=9&flag&q=a%3Db").build())
        // flag has no '=', and q decodes to a=b, which has two. So of the three query pairs only
        // z=9 is signed, and it sorts after randstr and timestamp.
        assertEquals(expectedSign(get, "randstr=R&timestamp=T&z=9&"), get.header("sign"))
        // Behind a proxy the sign goes empty.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "8888")
        try {
            assertEquals("", signed(Request.Builder().url("http://127.0.0.1/x?z=9").build()).header("sign"))
        } finally {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    private class Recorder : ResultObserver<Any>() {
        val got = ArrayList<String?>()
        override fun onSuccess(data: Any?) {
            got.add("ok:$data")
        }

        override fun onFailure(message: String?) {
            got.add("fail:$message")
        }
    }

    private fun answer(source: Observable<*>): List<String?> {
        val recorder = Recorder()
        @Suppress("UNCHECKED_CAST")
        (source as Observable<Any>).subscribe(recorder)
        return recorder.got
    }

    @Test
    fun resultCodesAndErrorsReachTheirHandling() {
        val events = ArrayList<String>()
        RxBus.getDefault().toObservable(String::class.java).subscribe { events.add(it) }
        assertEquals(listOf("ok:x"), answer(Observable.just(HttpResult("success", "1000", "x"))))
        // Code 1001 hands the server's message to onFailure unchanged.
        assertEquals(listOf("fail:余额不足"), answer(Observable.just(HttpResult("余额不足", "1001", null))))
        // 101: the account is gone; no answer to the caller, the app logs out.
        assertEquals(emptyList<String>(), answer(Observable.just(HttpResult("账号已注销", "101", null))))
        assertTrue("user_logout" in events)
        // Transport errors become messages the user can read.
        assertEquals(listOf("fail:" + app.getString(R.string.message_server_timeout)), answer(Observable.error<Any>(SocketTimeoutException())))
        assertEquals(listOf("fail:" + app.getString(R.string.message_network_un_smooth)), answer(Observable.error<Any>(UnknownHostException())))
        // Offline with no screen to show the network dialog on.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // With no active network, the offline message wins over the timeout's own message.
        assertEquals(listOf("fail:" + app.getString(R.string.message_network_unavailable)), answer(Observable.error<Any>(SocketTimeoutException())))
    }

    /** 305: the channel must be checked; the check page opens over the current screen with the server's message. */
    @Test
    fun code305OpensChannelCheck() {
        val activity = AppTest.signedInMain()
        val filter = GlobalFilterEntity().apply { channel_examine = 1 }
        // Code 305 gives the caller nothing; the check page opens later, so the test polls for it.
        assertEquals(emptyList<String>(), answer(Observable.just(HttpResult("请等待审核", "305", filter))))
        assertTrue(AppTest.waitUntil { activity.topFragment is ChannelCheckFragment })
        assertEquals("请等待审核", activity.topFragment.arguments?.getString("check_msg"))
    }
}
