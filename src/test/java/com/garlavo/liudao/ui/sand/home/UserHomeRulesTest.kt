/*
 * Tests rules of another user's home page that depend on a seed user's server record, changing
 * only the fields each test needs for its duration. with() applies the fields, runs the test body
 * and restores the record, so the shared seed users 10002 and 10003 are left as the other test
 * classes expect. Pages are opened with UserHomeTest's helpers; the assertions match USER1 with
 * record 10001 and USER2 with record 10002. Dialogs are found and clicked by their visible text,
 * and the result is checked both on screen and in StubServer's store.
 */
package com.garlavo.liudao.ui.sand.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.router.RouterPathRewriter
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.chat.ChatHomeFragment
import com.garlavo.liudao.ui.person.Own
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.access
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.clickInDialog
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.dialogShows
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.dialogTexts
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.home
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.loading
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.user
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.rows
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.renvafen.router.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The rules D1-D4 rest on: what a hidden or limited home page shows, paid unlocks, a waiting WeChat request, whom the chat button takes where. */
@RunWith(RobolectricTestRunner::class)
class UserHomeRulesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Started before the class's tests; with() depends on the store staying the same
            // between them.
            AppTest.startServer()
        }

        /** Runs block with user id's fields set to json, then puts the old values back. */
        fun with(id: Int, json: String, block: () -> Unit) {
            val u = user(id)
            val set = JsonParser.parseString(json).asJsonObject
            val old = JsonObject()
            // Only keys the record already had are saved. Example: with {"is_vip": 0} on a record
            // that has no is_vip, old stays empty, so at the end is_vip is removed and not set
            // back.
            for ((k, _) in set.entrySet()) if (u.has(k)) old.add(k, u.get(k))
            try {
                // add replaces any existing value. Setting "unlocked": {} hands the test a new
                // empty object; whatever the server writes into it is dropped when the saved one
                // is put back.
                for ((k, v) in set.entrySet()) u.add(k, v)
                block()
            } finally {
                // Runs even if the body fails, so a failing test cannot leave its fields behind
                // for the next one.
                for ((k, _) in set.entrySet()) u.remove(k)
                for ((k, v) in old.entrySet()) u.add(k, v)
            }
        }
    }

    /** D2, J1: he finds her request among those received and grants it: his home is hers to see. */
    @Test
    fun hiddenHomeIsLockedAndAskingForItReachesTheOwner() = with(10002, """{"show_homepage": 0, "unlocked": {}}""") {
        // Opened by USER1, whose id 10001 is the one expected in the apply record.
        val home = home("10002")
        assertEquals(View.VISIBLE, home.find<View>(R.id.ll_home_lock).visibility)
        assertTrue(home.find<TextView>(R.id.tv_home_lock).text.contains("没有公开自己的主页"))
        // A locked home hides the bottom menu along with its content.
        assertEquals(View.GONE, home.find<View>(R.id.fl_bottom_menu).visibility)
        home.find<View>(R.id.btn_apply_view).performClick()
        AppTest.idle(300)
        clickInDialog("申请查看")
        // Waits for a homepage apply from 10001 on the owner's record.
        assertTrue(AppTest.waitUntil { user(10002).getAsJsonArray("applies")?.any {
            it.asJsonObject["user_id"].asString == "10001" && it.asJsonObject["type"].asString == "homepage" } == true })
        // The owner signs in as USER2 in a new main screen and opens the request page by route.
        val requests = AppTest.open(AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2), "liudao://request")
        // a man's request page opens on the requests he sent
        Own.click(requests.view!!, "我收到的")
        assertTrue(AppTest.waitUntil { "请求查看你的个人主页" in AppTest.texts(requests.view) })
        requests.find<View>(R.id.btn_apply_agree).performClick()
        clickInDialog("确定")
        // Read under the store's monitor; unlocked maps the viewer's id to the list of things
        // opened to them.
        assertTrue(AppTest.waitUntil { synchronized(StubServer.get().store) {
            user(10002).getAsJsonObject("unlocked").getAsJsonArray("10001")?.contains(JsonPrimitive("homepage")) == true } })
    }

    /** D2: her show album kept private is asked for under the name the app gives it. */
    @Test
    fun privateShowAlbumIsAskedForByItsName() = with(10003, """{"show_album_2": 0, "unlocked": {}}""") {
        val shows = home("10003").find<RecyclerView>(R.id.rv_around_album)
        // Waits for a show row before clicking the first one.
        assertTrue(AppTest.waitUntil { rows(shows).childCount > 0 })
        shows.getChildAt(0).performClick()
        AppTest.idle(300)
        // dialogTexts() is the failure message, listing what the latest dialog showed.
        assertTrue(dialogTexts(), dialogShows("她未公开姿态展示，向她申请查看"))
    }

    @Test
    fun quotaUsedUpLimitsTheHomeOfANonVipMan() = with(10002, """{"is_vip": 0, "privilege_used": {"homepage": {"cost": 5}}}""") {
        val home = home("10003", AppTest.USER2, AppTest.PASSWORD2)
        assertEquals(View.VISIBLE, home.find<View>(R.id.ll_home_limit).visibility)
        assertEquals("今日查看次数已用完", home.find<TextView>(R.id.tv_limit_title).text.toString())
    }

    /** D2, M9: the pay dialog closed leaves no loading; WeChat Pay fails here (no WeChat, said, loading ends); paid outside, the unlock waits for the payment notice, then the album opens. */
    @Test
    fun coinUnlockOfAnAlbumOpensOncePaid() = with(10002, """{"is_vip": 0}""") { with(10003, """{"unlocked": {}, "profit": 0.0, "profit_avail": 0.0, "wallet_log": []}""") {
        val home = home("10003", AppTest.USER2, AppTest.PASSWORD2)
        home.find<View>(R.id.btn_album_unlock).performClick()
        AppTest.idle(300)
        clickInDialog("金币解锁")
        assertTrue(AppTest.waitUntil { dialogShows("订单支付") })
        // closed without paying, it leaves no loading; asked again, it is paid
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_dialog_cancel).performClick()
        assertFalse(loading(home))
        home.find<View>(R.id.btn_album_unlock).performClick()
        AppTest.idle(300)
        clickInDialog("金币解锁")
        assertTrue(AppTest.waitUntil { dialogShows("订单支付") })
        // WeChat Pay (the second way): the SDK finds no WeChat, which the page says, and its loading ends
        rows(ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_pay_type)).getChildAt(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_submit).performClick()
        val store = StubServer.get().store
        var order: JsonObject? = null
        // Scans order numbers S00000001 to S00000200 (String.format with "%08d" turns 7 into
        // "S00000007") for this user's album order on 10003. The result is kept in order for
        // markPaid.
        assertTrue(AppTest.waitUntil { order = (1..200).mapNotNull { n -> store.order(String.format("S%08d", n)) }.firstOrNull {
            it["kind"].asString == "300" && it["business_id"].asString == "10003:1" && it["user_id"].asInt == 10002 }; order != null })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "微信未安装" })
        // After the failed WeChat Pay the dialog is closed and the album is still locked, since no
        // payment notice has arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(user(10003).getAsJsonObject("unlocked")?.getAsJsonArray("10002")?.toString()?.contains("album_1") == true)
        // Marks the order paid, which plays the payment notice the unlock waits for.
        StubServer.markPaid(order!!["order_no"].asString)
        // she earns the price, and is told of it among her income messages
        assertEquals(10.0, user(10003)["profit"].asDouble, 0.001)
        assertTrue(StubServer.get().store.list("messages").map { it.asJsonObject }.any {
            // The four fields are compared as strings, in order, against one message in the
            // store's messages list.
            listOf("to", "type", "user_id", "content").map { k -> it[k]?.asString } == listOf("10003", "7", "10002", "解锁了你的相册，收益 10.00") })
        // The page is opened anew so it loads the unlock that the payment granted.
        val again = AppTest.open(home.activity as MainActivity, "liudao://user/home", "user_id" to "10003")
        access(again) { it.show_album_1 == 1 }
        assertEquals(View.GONE, again.find<View>(R.id.fl_album_lock).visibility)
    } }

    /** D4: a man without VIP has free messages (the chat, whose banner offers a 1-on-1 team); spent, the button asks for an unlock. */
    @Test
    fun aManWithoutVipSpendsHisFreeMessagesThenIsAskedToUnlock() = with(10002, """{"is_vip": 0, "free_im": {}}""") {
        val home = home("10003", AppTest.USER2, AppTest.PASSWORD2)
        // Waits for a fresh answer with the button_type this account has before spending any
        // messages.
        access(home) { it.button_type == 5 }
        home.find<View>(R.id.iv_bottom_left).performClick()
        val main = home.activity as MainActivity
        assertTrue(AppTest.waitUntil { AppTest.top(main) is ChatHomeFragment })
        val chat = AppTest.top(main)!!
        assertTrue(AppTest.waitUntil { chat.find<View>(R.id.ll_team_invite).visibility == View.VISIBLE })
        assertEquals("邀她一对一组队", chat.find<TextView>(R.id.tv_team_invite).text.toString())
        chat.find<EditText>(R.id.et_send_message).setText("你好")
        chat.find<Button>(R.id.btn_send_message).performClick()
        // The server records the free message under the peer's id in free_im.
        assertTrue(AppTest.waitUntil { user(10002).getAsJsonObject("free_im").has("10003") })
        val again = AppTest.open(main, "liudao://user/home", "user_id" to "10003")
        // After the message the button type changes, and the tap asks for an unlock instead of
        // opening the chat.
        access(again) { it.button_type == 1 }
        again.find<View>(R.id.iv_bottom_left).performClick()
        AppTest.idle(300)
        assertTrue(dialogShows("成为会员解锁"))
    }

    /** D4: with a 1-on-1 team under way, the chat button shows its state (he invited her: he waits for her). */
    @Test
    fun aTeamUnderWayShowsItsStateFromTheChatButton() = with(10002, """{"is_vip": 0}""") {
        val teams = StubServer.get().store.list("p2p_teams")
        // A team between 10002 and 10003 is added to the store's list for this test only and
        // removed in finally.
        val team = StubServer.json("p2p_id", "p36", "invitor", "10002", "invitee", "10003", "team_status", 101)
        teams.add(team)
        try {
            val home = home("10003", AppTest.USER2, AppTest.PASSWORD2)
            access(home) { it.teamp2p_status == 1 }
            home.find<View>(R.id.iv_bottom_left).performClick()
            AppTest.idle(300)
            assertTrue(dialogShows("等待对方接受组队"))
        } finally {
            teams.remove(team)
        }
    }

    /** H10: she shows WeChat only after a 1-on-1 team, so his chat button asks for the invite page. */
    @Test
    fun aTeamOnlyWomanIsInvitedToATeamFromTheChatButton() = with(10003, """{"show_wechat": 2}""") {
        with(10002, """{"is_vip": 0}""") {
            val asked = ArrayList<String>()
            // Records every routed path before passing it on to a RouterPathRewriter, so the test
            // can see which route the button asked for.
            Router.getInstance().setPathReplacer { path -> asked.add(path); RouterPathRewriter().rewrite(path) }
            try {
                val home = home("10003", AppTest.USER2, AppTest.PASSWORD2)
                access(home) { it.button_type == 3 }
                home.find<View>(R.id.iv_bottom_left).performClick()
                assertTrue(AppTest.waitUntil { "liudao://team/p2p/publish" in asked })
            } finally {
                // A new RouterPathRewriter is set back so later tests route without recording.
                Router.getInstance().setPathReplacer(RouterPathRewriter())
            }
        }
    }

    @Test
    fun aWaitingWechatRequestCannotBeSentAgain() = with(10003, """{"applies": [{"user_id": "10002", "type": "wechat"}]}""") {
        val home = home("10003", AppTest.USER2, AppTest.PASSWORD2)
        home.find<View>(R.id.iv_view_wechat).performClick()
        AppTest.idle(300)
        assertTrue(dialogShows("已申请，等待对方同意"))
    }
}
