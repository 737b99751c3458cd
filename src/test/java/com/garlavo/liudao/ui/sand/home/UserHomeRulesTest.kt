package com.garlavo.liudao.ui.sand.home

import android.view.View
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.clickInDialog
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.dialogShows
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.home
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.user
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The rules D1-D3 rest on: what a hidden or limited home page shows, paid unlocks, a waiting WeChat request. */
@RunWith(RobolectricTestRunner::class)
class UserHomeRulesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        /** Runs block with user id's fields set to json, then puts the old values back. */
        fun with(id: Int, json: String, block: () -> Unit) {
            val u = user(id)
            val set = JsonParser.parseString(json).asJsonObject
            val old = JsonObject()
            for ((k, _) in set.entrySet()) if (u.has(k)) old.add(k, u.get(k))
            try {
                for ((k, v) in set.entrySet()) u.add(k, v)
                block()
            } finally {
                for ((k, _) in set.entrySet()) u.remove(k)
                for ((k, v) in old.entrySet()) u.add(k, v)
            }
        }
    }

    @Test
    fun hiddenHomeIsLockedAndAskingForItReachesTheOwner() = with(10002, """{"home": {"hide_home": 1}}""") {
        val home = home("10002")
        assertEquals(View.VISIBLE, home.find<View>(R.id.ll_home_lock).visibility)
        assertTrue(home.find<TextView>(R.id.tv_home_lock).text.contains("没有公开自己的主页"))
        assertEquals(View.GONE, home.find<View>(R.id.fl_bottom_menu).visibility)
        home.find<View>(R.id.btn_apply_view).performClick()
        AppTest.idle(300)
        clickInDialog("申请查看")
        assertTrue(AppTest.waitUntil { user(10002).getAsJsonArray("applies")?.any {
            it.asJsonObject["user_id"].asString == "10001" && it.asJsonObject["type"].asString == "homepage" } == true })
    }

    @Test
    fun quotaUsedUpLimitsTheHomeOfANonVipMan() = with(10002, """{"is_vip": 0, "privilege_used": {"homepage": {"cost": 5}}}""") {
        val home = home("10003", AppTest.USER2, AppTest.PASSWORD2)
        assertEquals(View.VISIBLE, home.find<View>(R.id.ll_home_limit).visibility)
        assertEquals("今日查看次数已用完", home.find<TextView>(R.id.tv_limit_title).text.toString())
    }

    @Test
    fun coinUnlockOfAnAlbumStaysUnpaid() = with(10002, """{"is_vip": 0}""") {
        val home = home("10003", AppTest.USER2, AppTest.PASSWORD2)
        home.find<View>(R.id.btn_album_unlock).performClick()
        AppTest.idle(300)
        clickInDialog("金币解锁")
        assertTrue(AppTest.waitUntil { dialogShows("订单支付") })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_submit).performClick()
        val store = StubServer.get().store
        assertTrue(AppTest.waitUntil { (1..200).any { n -> store.order(String.format("S%08d", n))?.let {
            it["kind"].asString == "300" && it["business_id"].asString == "10003:1" && it["user_id"].asInt == 10002 } == true } })
        AppTest.idle(500)
        assertFalse(user(10003).getAsJsonObject("unlocked")?.getAsJsonArray("10002")?.toString()?.contains("album_1") == true)
    }

    @Test
    fun aWaitingWechatRequestCannotBeSentAgain() = with(10003, """{"applies": [{"user_id": "10002", "type": "wechat"}]}""") {
        val home = home("10003", AppTest.USER2, AppTest.PASSWORD2)
        home.find<View>(R.id.iv_view_wechat).performClick()
        AppTest.idle(300)
        assertTrue(dialogShows("已申请，等待对方同意"))
    }
}
