package com.renvafen.router

import android.app.Application
import android.support.v4.app.Fragment
import android.widget.TextView
import com.garlavo.liudao.guard.WithdrawGuard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Routes as the screens ask for them: a request with a guard step, an unknown path.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RouterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val routed = ArrayList<Fragment>()
    private val collect = object : RouteCallback {
        override fun onRoute(fragment: Fragment) {
            routed.add(fragment)
        }
    }

    private fun toastText(): String? =
        (ShadowToast.getLatestToast()?.view?.findViewById(com.renvafen.base.R.id.tv_toast) as TextView?)?.text?.toString()

    @Test
    fun guardStopsOrProceeds() {
        var proceeded = 0
        // The screens run a guard on its own with a callback (setCallback), as on MyIncomeFragment
        // the Router runs it before a route.
        val onPass = object : RouteCallback2 {
            override fun onCallback() {
                proceeded++
            }
        }
        WithdrawGuard(app, null, 500.0).setCallback(onPass)
        assertEquals(0, proceeded)
        assertEquals("请先绑定支付宝账号", toastText())
        WithdrawGuard(app, "pay@example.com", 50.0).setCallback(onPass)
        assertEquals(0, proceeded)
        assertEquals("满100元后才能提现", toastText())
        WithdrawGuard(app, "pay@example.com", 100.0).setCallback(onPass)
        assertEquals(1, proceeded)

        // A stopped guard keeps the request from reaching the route at all.
        Router.instance.buildBundleRequest("liudao://withdrawal").withInt("withdraw_type", 1)
            .setInterceptor(WithdrawGuard(app, "", 500.0)).setCallback(collect).navigate()
        assertTrue(routed.isEmpty())
    }

    @Test
    fun unknownPathOpensNothing() {
        Router.instance.init(app, true)
        Router.instance.build("liudao://nowhere").put("user_id", "7").callback(collect).go()
        Router.instance.buildRequest("").setCallback(collect).navigate()
        assertFalse(routed.isNotEmpty())
    }
}
