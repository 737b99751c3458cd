/*
 * Tests the Router as the screens call it. Requests pass WithdrawGuard interceptors that stop them
 * or let them through. Unknown paths are logged and open nothing. Every route class that is
 * present fills a path table with Fragment screens. The app's path replacer picks a home page from
 * config, and request arguments are injected into the opened screen. Routed fragments are
 * collected through the collect callback. Unknown lookups are detected from Robolectric's
 * ShadowLog error entries under the Router tag, so a path counts as reached when it either opened
 * a screen or was logged.
 */
package com.renvafen.router

import android.app.Application
import android.support.v4.app.Fragment
import android.util.Log
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.guard.WithdrawGuard
import com.garlavo.liudao.model.entity.AppConfigEntity
import com.garlavo.liudao.ui.wallet.WalletBillFragment
import com.google.gson.Gson
import com.renvafen.widget.AppTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * Routes as the screens ask for them: guard steps that stop or let a request on, an unknown path, the path
 * rewrite the app sets, and the arguments reaching the opened screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RouterTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every fragment a request opens is appended here, so an empty list means nothing was routed.
     */
    private val routed = ArrayList<Fragment>()
    private val collect = object : RouteCallback {
        override fun onRoute(fragment: Fragment) {
            routed.add(fragment)
        }
    }

    @Before
    fun init() {
        // Debug mode (the Router outlives a test, and the app's own start turns it off), so a path the
        // table lacks is logged when it is looked up.
        if (app !is LiuDaoApplication) Router.instance.init(app, true)
    }


    /**
     * True when an error under the Router tag ends with ": " and the exact path, which is how the
     * table reports a path it lacks.
     */
    private fun lookedUpUnknown(path: String) =
        ShadowLog.getLogsForTag("Router").any { it.type == Log.ERROR && it.msg.endsWith(": $path") }

    /** The path was looked up: it opened the named screen, or (the screen not yet built) was logged unknown. */
    private fun reached(path: String, screen: String) =
        lookedUpUnknown(path) || routed.removeLastOrNull()?.javaClass?.simpleName == screen

    @Test
    fun guardStopsOrProceeds() {
        // Counts how often a guard let the request through.
        var proceeded = 0
        // The screens also run a guard on its own, with a callback (setCallback).
        val onPass = object : RouteCallback2 {
            override fun onCallback() {
                proceeded++
            }
        }
        // With no account bound, the guard stops and shows the first message.
        WithdrawGuard(app, null, 500.0).setCallback(onPass)
        assertEquals(0, proceeded)
        assertEquals("请先绑定支付宝账号", com.garlavo.liudao.AppTest.toast())
        // An amount of 50 is below 100, so the guard stops with the second message.
        WithdrawGuard(app, "pay@example.com", 50.0).setCallback(onPass)
        assertEquals(0, proceeded)
        assertEquals("满100元后才能提现", com.garlavo.liudao.AppTest.toast())
        // Exactly 100 passes, so the limit is inclusive.
        WithdrawGuard(app, "pay@example.com", 100.0).setCallback(onPass)
        assertEquals(1, proceeded)

        // As a request's step: stopped, the request never reaches the route table; let on, it does.
        Router.instance.buildBundleRequest("liudao://withdrawal/none").withInt("withdraw_type", 1)
            .setInterceptor(WithdrawGuard(app, "", 500.0)).setCallback(collect).navigate()
        // An empty account string stops the request as null does, so the table is never consulted
        // and nothing is logged.
        assertTrue(!lookedUpUnknown("liudao://withdrawal/none"))
        Router.instance.buildBundleRequest("liudao://withdrawal/none").withInt("withdraw_type", 1)
            .setInterceptor(WithdrawGuard(app, "pay@example.com", 500.0)).setCallback(collect).navigate()
        // The passing guard lets the request reach the table, which lacks this path and logs it,
        // and nothing opens.
        assertTrue(lookedUpUnknown("liudao://withdrawal/none"))
        assertTrue(routed.isEmpty())
    }

    @Test
    fun unknownPathOpensNothing() {
        // Arguments and a callback do not change the result: an unknown path only logs.
        Router.instance.build("liudao://nowhere").put("user_id", "7").callback(collect).go()
        assertTrue(lookedUpUnknown("liudao://nowhere"))
        assertTrue(routed.isEmpty())
    }

    /** Each Route class RouteGroup lists registers its screen under its path (classes still out of the build aside). */
    @Test
    fun everyBuiltRouteClassRegisters() {
        val wrong = ArrayList<String>()
        for (name in RouteGroup().classNameList) {
            // Names whose class is absent at runtime are skipped rather than failed.
            val cls = try { Class.forName(name) } catch (e: ClassNotFoundException) { continue }
            val map = HashMap<String, com.renvafen.router.model.RouteMeta>()
            // Each class is built through its no-argument constructor; any throwable is recorded
            // with its message.
            try {
                (cls.newInstance() as RouteRegister).registerRoute(map)
            } catch (e: Throwable) {
                wrong.add("$name: $e")
                continue
            }
            if (map.isEmpty() || map.any { (path, meta) -> path != meta.path || !path.startsWith("liudao://")
                            || !Fragment::class.java.isAssignableFrom(meta.clazz) }) wrong.add(name)
        }
        // Comparing with an empty list prints every offender when the test fails.
        assertEquals(emptyList<String>(), wrong)
    }

    /** The app's rewrite (LiuDaoApplication sets it): the user home goes to the other home page when home_b is 1. */
    @Test
    @Config(application = LiuDaoApplication::class)
    fun pathRewriteFollowsTheAppConfig() {
        // Debug mode is switched on again after the app's own start, so an unknown rewritten path
        // still logs.
        Router.instance.init(app, true)
        try {
            // With home_b set to 1, the replacer sends the user home path to user/home2.
            LiuDaoApplication.instance.appConfig = Gson().fromJson("{\"display\":{\"home_b\":1}}", AppConfigEntity::class.java)
            Router.instance.build("liudao://user/home").put("user_id", "7").callback(collect).go()
            assertTrue(reached("liudao://user/home2", "UserHomeFragment2"))
            // With home_b set to 0, the path is left unchanged.
            LiuDaoApplication.instance.appConfig = Gson().fromJson("{\"display\":{\"home_b\":0}}", AppConfigEntity::class.java)
            Router.instance.build("liudao://user/home").put("user_id", "7").callback(collect).go()
            assertTrue(reached("liudao://user/home", "UserHomeFragment"))
        } finally {
            // Clearing the replacer even when an assertion fails stops later tests from having
            // their paths rewritten.
            Router.instance.setPathReplacer(null)
        }
    }

    /** The request's arguments reach the opened screen's fields (Router.inject through its \$Param binder). */
    @Test
    @Config(application = LiuDaoApplication::class)
    fun argumentsReachTheOpenedScreen() {
        // The signed-in main screen needs the test server.
        AppTest.startServer()
        val activity = AppTest.signedInMain()
        val bills = AppTest.open(activity, "liudao://wallet/bill", "bill_type" to 1)
        assertTrue(bills is WalletBillFragment)
        // The title is set from the injected bill_type, so seeing the title expected for type 1
        // shows that the argument reached the field.
        assertEquals("余额明细", bills.view!!.findViewById<AppTitleBar>(com.garlavo.liudao.R.id.title_bar).title.text.toString())
    }

}
