package com.renvafen.router

import android.app.Application
import android.support.v4.app.Fragment
import android.util.Log
import android.widget.TextView
import com.garlavo.liudao.guard.WithdrawGuard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Routes as the screens ask for them: guard steps that stop or let a request on, an unknown path.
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

    @Before
    fun init() {
        // Once (the Router outlives a test): debug mode, so a path the table lacks is logged when
        // it is looked up.
        if (!started) Router.instance.init(app, true)
        started = true
    }

    private fun toastText(): String? =
        (ShadowToast.getLatestToast()?.view?.findViewById(com.renvafen.base.R.id.tv_toast) as TextView?)?.text?.toString()

    private fun lookedUpUnknown(path: String) =
        ShadowLog.getLogsForTag("Router").any { it.type == Log.ERROR && it.msg.endsWith(": $path") }

    @Test
    fun guardStopsOrProceeds() {
        var proceeded = 0
        // The screens also run a guard on its own, with a callback (setCallback).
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

        // As a request's step: stopped, the request never reaches the route table; let on, it does.
        Router.instance.buildBundleRequest("liudao://withdrawal/none").withInt("withdraw_type", 1)
            .setInterceptor(WithdrawGuard(app, "", 500.0)).setCallback(collect).navigate()
        assertTrue(!lookedUpUnknown("liudao://withdrawal/none"))
        Router.instance.buildBundleRequest("liudao://withdrawal/none").withInt("withdraw_type", 1)
            .setInterceptor(WithdrawGuard(app, "pay@example.com", 500.0)).setCallback(collect).navigate()
        assertTrue(lookedUpUnknown("liudao://withdrawal/none"))
        assertTrue(routed.isEmpty())
    }

    @Test
    fun unknownPathOpensNothing() {
        Router.instance.build("liudao://nowhere").put("user_id", "7").callback(collect).go()
        assertTrue(lookedUpUnknown("liudao://nowhere"))
        assertTrue(routed.isEmpty())
    }

    companion object {
        private var started = false
    }
}
