package com.garlavo.liudao.ui.message

import android.support.v7.widget.RecyclerView
import com.garlavo.liudao.AppTest.rowWith
import com.garlavo.liudao.AppTest.texts
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.home.MsgFragment
import com.garlavo.liudao.ui.main.MainFragment
import org.robolectric.shadows.ShadowDialog
import com.netease.nimlib.sdk.NIMSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1-J7: the message centres, each reached by its route (the system one from its session on the message tab). */
@RunWith(RobolectricTestRunner::class)
class MessageCentreTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // The server must be running before the notice can be added to its store.
            AppTest.startServer()
            // a notice filed while the server runs, before this class's app starts
            synchronized(StubServer.get().store) { StubServer.get().store.list("messages").add(SINCE) }
        }

        @AfterClass
        @JvmStatic
        fun since() {
            // Takes the notice out again so other test classes do not receive it.
            synchronized(StubServer.get().store) { StubServer.get().store.list("messages").remove(SINCE) }
        }

        /**
         * A notice to user 10001 of type 6 on tab 0. The system session test looks for its
         * content.
         */
        private val SINCE = StubServer.json("id", "m-since", "to", "10001", "type", 6, "tab", 0, "content", "赞了你的冒泡")


        /**
         * Opens the route on a new signed-in main screen and waits for any text in the page that
         * contains the expected line.
         */
        fun shows(path: String, text: String) {
            val page = AppTest.open(AppTest.signedInMain(), path)
            assertTrue("$path shows $text", AppTest.waitUntil { texts(page.view).any { it.contains(text) } })
        }
    }

    @Test
    fun requestsShowWhatWasAsked() = shows("liudao://request", "请求查看你的头像")

    @Test
    fun interactionsShowTheComment() = shows("liudao://interact", "评论了你的冒泡")

    @Test
    fun impressionsWaitForMine() = shows("liudao://impression", "和 用户二 交友感觉如何？")

    @Test
    fun incomeShowsTheEarning() = shows("liudao://income", "解锁了你的相册，收益 10.00")

    @Test
    fun breakMessagesShowTheSubmission() = shows("liudao://icebreak", "提交了你的破冰任务")

    @Test
    fun teamMessagesShowTheSignUp() = shows("liudao://team", "报名了你的组队活动，点击查看")

    /**
     * The notices the server holds reach user one through the IM at the app's start, one filed since the server
     * started too: the unread system one heads the message tab.
     */
    @Test
    fun systemSessionOnTheMessageTabOpensSystemMessages() {
        val activity = AppTest.signedInMain()
        val tabs = AppTest.top(activity) as MainFragment
        tabs.view!!.findViewById<View>(R.id.btn_container_msg).performClick()
        val msg = tabs.childFragmentManager.fragments.first { it is MsgFragment } as MsgFragment
        assertTrue(AppTest.waitUntil { msg.view != null })
        val list = msg.view!!.findViewById<RecyclerView>(R.id.rv_session_list)
        assertTrue(AppTest.waitUntil { list.childCount > 0 })
        // The unread system session heads the list, and the welcome notice is its latest content
        // at first.
        assertEquals(listOf("系统通知", "欢迎来到六道"), listOf(R.id.tv_session_name, R.id.tv_session_content).map { list.getChildAt(0).findViewById<TextView>(it).text.toString() })
        // The notice filed before the app started must also come through the IM.
        assertTrue(AppTest.waitUntil { rowWith(list, "赞了你的冒泡") != null })
        list.getChildAt(0).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is SystemMsgFragment })
        assertTrue(AppTest.waitUntil { texts(AppTest.top(activity)!!.view).any { it.contains("欢迎来到六道") } })
    }

    /** J1: the answer reaches the requester as a notice of 请求 on the message tab, which opens the requests, read. */
    @Test
    fun grantingARequestTellsTheRequester() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://request")
        // Counts the notices of type 4 addressed to user 10002. It is called under the store's
        // lock because the server adds to this list.
        val told = { StubServer.get().store.list("messages").count { it.asJsonObject["to"].asString == "10002" && it.asJsonObject["type"].asInt == 4 } }
        val before = synchronized(StubServer.get().store) { told() }
        // the seed's request for her head image (other tests' requests may stand above it)
        var asked: View? = null
        // The row may load after the page opens, so the lookup runs inside the wait until the
        // agree button is found.
        assertTrue(AppTest.waitUntil { asked = rowWith(page.view!!, "请求查看你的头像")?.findViewById(R.id.btn_apply_agree); asked != null })
        asked!!.performClick()
        AppTest.idle(300)
        // Granting asks for confirmation, and the positive button sends it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        // read under the store's lock, as the server writes it: a new notice for him, and what he asked for, her
        // head image, is his to see
        assertTrue(AppTest.waitUntil { synchronized(StubServer.get().store) { told() > before &&
            StubServer.get().store.user(10001).getAsJsonObject("unlocked").getAsJsonArray("10002")?.contains(com.google.gson.JsonPrimitive("head")) == true } })

        // User two signs in on a new main screen in the same process and reads the same server
        // store.
        val two = AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2)
        val tabs = AppTest.top(two) as MainFragment
        tabs.view!!.findViewById<View>(R.id.btn_container_msg).performClick()
        val msg = tabs.childFragmentManager.fragments.first { it is MsgFragment } as MsgFragment
        assertTrue(AppTest.waitUntil { msg.view != null })
        val list = msg.view!!.findViewById<RecyclerView>(R.id.rv_session_list)
        var row: View? = null
        assertTrue(AppTest.waitUntil { row = rowWith(list, "请求"); row != null })
        // At least one unread, since requests from other tests may also count.
        assertTrue(row!!.findViewById<TextView>(R.id.tv_session_unread).text.toString().toInt() >= 1)
        row!!.performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(two) is com.garlavo.liudao.ui.message.apply.ApplyMsgFragment })
        // Opening the session clears the unread count of the "request" contact in the IM's recent
        // contacts.
        assertEquals(0, NIMSDK.getMsgService().queryRecentContactsBlock().first { it.contactId == "request" }.unreadCount)
    }
}
