package com.garlavo.liudao.ui.web

import android.view.View
import android.view.ViewGroup
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.ui.sand.fans.MyFansFragment
import com.github.lzyzsd.jsbridge.BridgeWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** O1: liudao://web loads its url, and the page's JS bridge calls reach the app's handlers. */
@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }
    }

    private fun find(view: View): BridgeWebView? = when (view) {
        is BridgeWebView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** What the page's script does: window.WebViewJavascriptBridge.callHandler(name, data, callback). */
    private fun callFromPage(web: BridgeWebView, name: String, data: String?, callbackId: String) {
        val native = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridgeNative")
        native.javaClass.getMethod("callHandler", String::class.java, String::class.java, String::class.java)
                .apply { isAccessible = true }.invoke(native, name, data, callbackId)
        AppTest.idle(300)
    }

    @Test
    fun webRouteLoadsUrlAndBridgeAnswers() {
        val activity = AppTest.signedInMain()
        val url = "https://example.com/article/help"
        val fragment = AppTest.open(activity, "liudao://web", "url" to url)
        assertTrue(fragment is WebFragment)
        val web = find(fragment.view!!)!!
        assertEquals(url, shadowOf(web).lastLoadedUrl)

        callFromPage(web, "getUserLogin", null, "cb_1")
        val answer = shadowOf(web).lastEvaluatedJavascript
        assertTrue(answer, answer.contains("\"cb_1\"") && answer.contains(UserPrefs.instance.userToken))

        callFromPage(web, "goNativePage", "{\"link\":\"liudao://mine/fans\"}", "")
        assertTrue(AppTest.waitUntil { activity.topFragment is MyFansFragment })
    }

    @Test
    fun aPageOfAnotherSiteGetsNoLogin() {
        val fragment = AppTest.open(AppTest.signedInMain(), "liudao://web", "url" to "https://example.com/article/help")
        val web = find(fragment.view!!)!!
        web.webViewClient.shouldOverrideUrlLoading(web, "https://elsewhere.example/page")
        assertEquals("https://elsewhere.example/page", web.url)
        callFromPage(web, "getUserLogin", null, "cb_2")
        assertFalse(shadowOf(web).lastEvaluatedJavascript.orEmpty().contains("\"cb_2\""))
    }
}
