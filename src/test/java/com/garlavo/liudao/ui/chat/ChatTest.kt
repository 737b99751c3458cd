package com.garlavo.liudao.ui.chat

import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.model.RedPacketModel
import com.garlavo.liudao.nim.CustomAttachParser
import com.garlavo.liudao.nim.CustomAttachment
import com.garlavo.liudao.nim.RedPacketAttachment
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.home.MsgFragment
import com.garlavo.liudao.ui.main.MainFragment
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.renvafen.fragmentation.BaseFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** I1-I7: IM sign-in, the session list, private chat, red packets, customer service, custom messages. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        private fun messages(f: BaseFragment): List<IMMessage> {
            val list = f.find<ListView>(R.id.lv_chat_message)
            return (0 until (list.adapter?.count ?: 0)).mapNotNull { list.adapter.getItem(it) as? IMMessage }
        }

        private fun sendText(f: BaseFragment, text: String) {
            f.find<EditText>(R.id.et_send_message).setText(text)
            f.find<Button>(R.id.btn_send_message).performClick()
        }
    }

    private val msgService get() = NIMClient.getService(MsgService::class.java)

    @Test
    fun signedInStartLogsIntoIm() {
        AppTest.signedInMain()
        assertTrue(AppTest.waitUntil { NIMClient.getStatus() == StatusCode.LOGINED })
        assertEquals("10001", NIMClient.getCurrentAccount())
    }

    @Test
    fun sessionListShowsAChatAndOpensIt() {
        val activity = AppTest.signedInMain()
        AppTest.waitUntil { NIMClient.getStatus() == StatusCode.LOGINED }
        msgService.sendMessage(MessageBuilder.createTextMessage("10003", SessionTypeEnum.P2P, "在吗"), false)
        val main = AppTest.top(activity) as MainFragment
        val tab = main.childFragmentManager.fragments.first { it is MsgFragment } as MsgFragment
        main.find<android.view.View>(R.id.btn_container_msg).performClick()
        val list = tab.find<RecyclerView>(R.id.rv_session_list)
        assertTrue(AppTest.waitUntil { (list.adapter?.itemCount ?: 0) > 0 })
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("10003", row.findViewById<android.widget.TextView>(R.id.tv_session_name).text.toString())
        row.performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is ChatHomeFragment })
        assertEquals("10003", (AppTest.top(activity) as ChatHomeFragment).sessionId)
    }

    @Test
    fun privateChatSendsText() {
        val activity = AppTest.signedInMain()
        val chat = AppTest.open(activity, "liudao://chat", "session_id" to "10002")
        sendText(chat, "你好呀")
        val shown = AppTest.waitUntil { messages(chat).any { it.content == "你好呀" && it.status == MsgStatusEnum.success } }
        assertTrue(shown)
        val recent = msgService.queryRecentContactsBlock().first { it.contactId == "10002" }
        assertEquals("你好呀", msgService.queryMessageListByUuidBlock(listOf(recent.recentMessageId))[0].content)
    }

    @Test
    fun redPacketIsSentUnpaid() {
        val activity = AppTest.signedInMain()
        val give = AppTest.open(activity, "liudao://red_packet/give", "user_id" to "10002") as GiveRPFragment
        give.find<EditText>(R.id.et_rp_money).setText("5")
        give.find<Button>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { give.viewModel.redPacket?.value != null })
        val order = StubServer.get().store.order(give.viewModel.redPacket!!.value!!.redpacket_id)
        assertEquals("800", order["kind"].asString)
        assertFalse(order["paid"].asBoolean)
    }

    @Test
    fun redPacketOpensOnlyOncePaid() {
        AppTest.signIn()
        var packetId: String? = null
        RedPacketModel().sendRedPacket("10002", "6.00", "恭喜")!!.subscribe { packetId = it.data?.redpacket_id }
        assertTrue(AppTest.waitUntil { packetId != null })
        val activity = AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2)
        AppTest.waitUntil { NIMClient.getCurrentAccount() == "10002" }
        val attachment = CustomAttachParser().parse(CustomAttachParser.packData(2,
                JSONObject().put("redpacket_id", packetId).put("money", 6.0).put("remark", "恭喜"))) as RedPacketAttachment
        val incoming = MessageBuilder.createCustomMessage("10001", SessionTypeEnum.P2P, attachment)
        incoming.direct = MsgDirectionEnum.In
        incoming.fromAccount = "10001"
        msgService.saveMessageToLocal(incoming, false)
        val chat = AppTest.open(activity, "liudao://chat", "session_id" to "10001")
        val list = chat.find<ListView>(R.id.lv_chat_message)
        assertTrue(AppTest.waitUntil { messages(chat).any { it.attachment is RedPacketAttachment } })
        val row = messages(chat).indexOfFirst { it.attachment is RedPacketAttachment }
        list.adapter.getView(row, null, list).findViewById<android.view.View>(R.id.bubble_layout).performClick()
        assertTrue(AppTest.waitUntil(10000) { AppTest.toast() == "红包未支付" })
        assertTrue(StubServer.markPaid(packetId!!))
        list.adapter.getView(row, null, list).findViewById<android.view.View>(R.id.bubble_layout).performClick()
        // Claimed: the row's packet is marked received (and the receive screen opens over the chat).
        assertTrue("toast " + AppTest.toast(), AppTest.waitUntil(10000) { (messages(chat)[row].attachment as RedPacketAttachment).isReceived })
    }

    @Test
    fun customerServiceShowsQuestionsAndSends() {
        val activity = AppTest.signedInMain()
        val help = AppTest.open(activity, "liudao://customer_service", "session_id" to "10000")
        sendText(help, "怎么提现")
        val shown = AppTest.waitUntil { messages(help).any { it.content == "怎么提现" && it.status == MsgStatusEnum.success } }
        assertTrue(shown)
        assertTrue(msgService.queryRecentContactsBlock().any { it.contactId == "10000" })
    }

    @Test
    fun customAttachmentsRoundTripThroughTheParser() {
        val parser = CustomAttachParser()
        for (type in 1..9) {
            val data = JSONObject().put("questions", org.json.JSONArray().put(JSONObject().put("id", 1).put("question", "怎么提现")))
            val parsed = parser.parse(CustomAttachParser.packData(type, data)) as CustomAttachment
            val again = parser.parse(parsed.toJson(true)) as CustomAttachment
            assertEquals(parsed.javaClass, again.javaClass)
            assertEquals(parsed.toJson(true), again.toJson(true))
        }
        val packet = parser.parse(CustomAttachParser.packData(2, JSONObject().put("redpacket_id", "S1").put("money", 8.5))) as RedPacketAttachment
        assertEquals("S1", packet.redPacketId)
        assertEquals(8.5, packet.money, 0.0)
        assertNull(parser.parse(CustomAttachParser.packData(42, JSONObject())))
        assertNull(parser.parse("not json"))
        assertNotNull(parser.parse(packet.toJson(true)))
    }
}
