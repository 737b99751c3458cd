package com.garlavo.liudao.ui.message

import android.support.v7.widget.RecyclerView
import com.garlavo.liudao.AppTest.texts
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.home.MsgFragment
import com.garlavo.liudao.ui.main.MainFragment
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.rows
import org.robolectric.shadows.ShadowDialog
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
            AppTest.startServer()
        }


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

    @Test
    fun systemSessionOnTheMessageTabOpensSystemMessages() {
        val activity = AppTest.signedInMain()
        NIMSDK.getMsgService().sendMessage(MessageBuilder.createTextMessage("system", SessionTypeEnum.P2P, "通知"), false)
        val tabs = AppTest.top(activity) as MainFragment
        tabs.view!!.findViewById<View>(R.id.btn_container_msg).performClick()
        val msg = tabs.childFragmentManager.fragments.first { it is MsgFragment } as MsgFragment
        assertTrue(AppTest.waitUntil { msg.view != null })
        val list = msg.view!!.findViewById<RecyclerView>(R.id.rv_session_list)
        assertTrue(AppTest.waitUntil { list.childCount > 0 })
        list.getChildAt(0).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is SystemMsgFragment })
        assertTrue(AppTest.waitUntil { texts(AppTest.top(activity)!!.view).any { it.contains("欢迎来到六道") } })
    }

    /** J1: the answer reaches the requester as a notice of 请求 on the message tab, which opens the requests, read. */
    @Test
    fun grantingARequestTellsTheRequester() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://request")
        assertTrue(AppTest.waitUntil { page.view!!.findViewById<View>(R.id.btn_apply_agree) != null })
        page.view!!.findViewById<View>(R.id.btn_apply_agree).performClick()
        AppTest.idle(300)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        assertTrue(AppTest.waitUntil {
            // read under the store's lock, as the server writes it
            synchronized(StubServer.get().store) {
                StubServer.get().store.list("messages").any { it.asJsonObject["to"].asString == "10002" && it.asJsonObject["type"].asInt == 4 }
            }
        })
        // what he asked for, her head image, is his to see
        assertTrue(StubServer.get().store.user(10001).getAsJsonObject("unlocked").getAsJsonArray("10002").contains(com.google.gson.JsonPrimitive("head")))

        val two = AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2)
        val tabs = AppTest.top(two) as MainFragment
        tabs.view!!.findViewById<View>(R.id.btn_container_msg).performClick()
        val msg = tabs.childFragmentManager.fragments.first { it is MsgFragment } as MsgFragment
        assertTrue(AppTest.waitUntil { msg.view != null })
        val list = msg.view!!.findViewById<RecyclerView>(R.id.rv_session_list)
        assertTrue(AppTest.waitUntil { (list.adapter?.itemCount ?: 0) > 0 })
        val row = rows(list).getChildAt(0)
        assertTrue(AppTest.waitUntil { listOf(R.id.tv_session_name, R.id.tv_session_unread).map { row.findViewById<TextView>(it).text.toString() } == listOf("请求", "1") })
        row.performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(two) is com.garlavo.liudao.ui.message.apply.ApplyMsgFragment })
        assertEquals(0, NIMSDK.getMsgService().queryRecentContactsBlock().first { it.contactId == "request" }.unreadCount)
    }
}
