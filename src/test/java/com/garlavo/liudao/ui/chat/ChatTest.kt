/*
 * Drives the chat screens under Robolectric against the stub server, which is started once for the
 * class. Each test signs in through AppTest and opens a chat, either by clicking through the app
 * or by a deep link through AppTest.open. It then types, picks media or taps bubbles, and polls
 * with AppTest.waitUntil until the effect appears. The companion helpers read messages straight
 * from the chat ListView's adapter, so the assertions check what the screen holds. The
 * cross-account tests sign in again as user two in the same process and read back through
 * MsgService. Stub-server state that a test changes, such as a balance, is put back explicitly
 * because later tests see the same store.
 */
package com.garlavo.liudao.ui.chat

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.model.RedPacketModel
import com.garlavo.liudao.nim.AutoReplyAttachment
import com.garlavo.liudao.nim.CustomAttachParser
import com.garlavo.liudao.nim.CustomAttachment
import com.garlavo.liudao.nim.MessageSender
import com.garlavo.liudao.nim.RedPacketAttachment
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.dynamic.DynamicPublishTest.Companion.pickMedia
import com.garlavo.liudao.ui.home.MsgFragment
import com.garlavo.liudao.ui.main.MainFragment
import com.garlavo.liudao.ui.sand.home.UserHomeTest
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.ui.wallet.MyWalletFragment
import com.garlavo.liudao.ui.wallet.WalletTest
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.rows
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimui.widget.NimChatInputMenu
import com.netease.nimui.widget.NimChatInputMenu2
import com.netease.nimui.widget.NimChatMoreMenu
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
import org.robolectric.shadows.ShadowDialog

/** I1-I7: IM sign-in, the session list, private chat, red packets, customer service, custom messages. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Every sign-in and request in this class goes to this one server, and its store
            // carries over from test to test, which is why tests restore what they change.
            AppTest.startServer()
        }

        /**
         * Keeps only the adapter items that are IMMessage and skips items of any other type. With
         * no adapter yet, the count is 0 and the list is empty, so a waitUntil poll keeps
         * returning false instead of throwing.
         */
        private fun messages(f: BaseFragment): List<IMMessage> {
            val list = f.find<ListView>(R.id.lv_chat_message)
            return (0 until (list.adapter?.count ?: 0)).mapNotNull { list.adapter.getItem(it) as? IMMessage }
        }

        /**
         * Sets the text and clicks send, as a user would. The send finishes asynchronously, so
         * callers wait for the message status to reach success before asserting on it.
         */
        private fun sendText(f: BaseFragment, text: String) {
            f.find<EditText>(R.id.et_send_message).setText(text)
            f.find<Button>(R.id.btn_send_message).performClick()
        }

        /** The item of a chat's more menu that shows text. */
        private fun item(menu: NimChatMoreMenu, text: String): View =
                (0 until menu.adapter.count).map { menu.adapter.getView(it, null, menu) }.first { text in AppTest.texts(it) }
    }

    /**
     * Resolved through NIMClient on every access, so no service instance is held across the
     * sign-ins that a test performs.
     */
    private val msgService get() = NIMClient.getService(MsgService::class.java)

    @Test
    fun signedInStartLogsIntoIm() {
        AppTest.signedInMain()
        // Login to IM happens after the main screen starts, so the status is polled. The account
        // asserted is the one that signedInMain() with no arguments signs in.
        assertTrue(AppTest.waitUntil { NIMClient.getStatus() == StatusCode.LOGINED })
        assertEquals("10001", NIMClient.getCurrentAccount())
    }

    /**
     * I2-I5 between two accounts: user one, from user two's home page, sends a text, a picture and a red packet of 5.2
     * (paid as the packet's own order); user two sees the session under user one's name with 3 unread, reads them in
     * the chat and opens the packet, which user one learns at the next sign-in.
     */
    @Test
    fun whatOneAccountSendsReachesTheOther() {
        val home = UserHomeTest.home("10002")
        val activity = home.activity as MainActivity
        home.find<View>(R.id.iv_bottom_left).performClick()
        // Navigation is asynchronous, so the test waits until the top fragment is the chat before
        // casting it.
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is ChatHomeFragment })
        val chat = AppTest.top(activity) as ChatHomeFragment
        sendText(chat, "你好呀")
        val menu = chat.find<NimChatInputMenu>(R.id.input_menu).moreMenu
        pickMedia(activity, item(menu, "相册"), sheet = false)
        // Both the text and the picture must have succeeded before the packet is sent, so the
        // packet lands third, at index 2, which the reading half of the test relies on.
        assertTrue(AppTest.waitUntil { messages(chat).count { it.status == MsgStatusEnum.success } == 2 })
        item(menu, "红包").performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is GiveRPFragment })
        val give = AppTest.top(activity) as GiveRPFragment
        // user one's coins don't cover the packet, so it is paid outside (a balance that does pays it at once)
        val one = StubServer.get().store.user(10001)!!
        val coins = one["balance"]
        one.addProperty("balance", 0)
        give.find<EditText>(R.id.et_rp_money).setText("5.2")
        give.find<Button>(R.id.btn_submit).performClick()
        // The pay-type sheet is a dialog. The existence of its recycler view shows that the submit
        // reached the payment step.
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rv_pay_type) != null })
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("5.2", sheet.findViewById<TextView>(R.id.tv_pay_money).text.toString())
        // WeChat Pay (the second way) pays the packet's own order, unpaid until the test pays it
        rows(sheet.findViewById<RecyclerView>(R.id.rv_pay_type)).getChildAt(1).performClick()
        sheet.findViewById<View>(R.id.btn_submit).performClick()
        val payment = give.viewModel.chatEventHelper!!
        // The order comes back asynchronously on the helper's live data, so it is polled before
        // orderSn is read.
        assertTrue(AppTest.waitUntil { payment.getOrderPayLiveData().value != null })
        val orderNo = payment.getOrderPayLiveData().value!!.orderSn!!
        assertEquals(give.viewModel.redPacket!!.value!!.redpacket_id, orderNo)
        assertFalse(StubServer.get().store.order(orderNo)["paid"].asBoolean)
        // This toast shows that the external payment could not start here, so the order stays
        // unpaid on the server until markPaid flips it.
        assertTrue(AppTest.waitUntil { AppTest.toast() == "微信未安装" })
        assertTrue(StubServer.markPaid(orderNo))
        one.add("balance", coins)
        payment.getResultLiveData().value = orderNo // the SDK's "paid": the screen asks the server, then sends the packet
        // A third successful message means the packet was sent only after the server confirmed the
        // payment.
        assertTrue(AppTest.waitUntil { messages(chat).count { it.status == MsgStatusEnum.success } == 3 })

        // Signing in as user two in the same process takes over the IM session, so everything from
        // here on is user two's view.
        val two = AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2)
        val main = AppTest.top(two) as MainFragment
        val tab = main.childFragmentManager.fragments.first { it is MsgFragment } as MsgFragment
        main.find<View>(R.id.btn_container_msg).performClick()
        val list = tab.find<RecyclerView>(R.id.rv_session_list)
        // user one's row, under the unread notice rows the app puts first
        fun row() = AppTest.rowWith(rows(list), "用户一")
        assertTrue(AppTest.waitUntil { row() != null })
        val row = row()!!
        // The unread badge counts the text, the picture and the packet, all delivered while user
        // two was elsewhere.
        assertEquals("3", row.findViewById<TextView>(R.id.tv_session_unread).text.toString())
        row.performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(two) is ChatHomeFragment })
        val read = AppTest.top(two) as ChatHomeFragment
        assertTrue(AppTest.waitUntil { messages(read).size == 3 })
        assertTrue(messages(read).all { it.direct == MsgDirectionEnum.In && it.fromAccount == "10001" })
        assertEquals("你好呀", messages(read)[0].content)
        assertTrue(messages(read)[1].attachment is ImageAttachment)
        val lv = read.find<ListView>(R.id.lv_chat_message)
        // The row view for index 2, the packet, is built from the adapter and its bubble is
        // clicked to claim it. isReceived flips on the message's own attachment once the claim
        // succeeds.
        lv.adapter.getView(2, null, lv).findViewById<View>(R.id.bubble_layout).performClick()
        assertTrue(AppTest.waitUntil { (messages(read)[2].attachment as RedPacketAttachment).isReceived })
        // the notice of it (custom notification 1) reaches user one at the next sign-in: the sent packet shows as taken
        val packet = listOf(messages(read)[2].uuid)
        AppTest.signedInMain()
        // queryMessageListByUuidBlock reads the local store synchronously, so each poll sees the
        // attachment once the notice has updated it.
        assertTrue(AppTest.waitUntil { (msgService.queryMessageListByUuidBlock(packet)[0].attachment as RedPacketAttachment).isReceived })
    }

    @Test
    fun privateChatSendsText() {
        val activity = AppTest.signedInMain()
        // session_id selects the peer account whose private chat opens.
        val chat = AppTest.open(activity, "liudao://chat", "session_id" to "10002")
        sendText(chat, "你好呀")
        val shown = AppTest.waitUntil { messages(chat).any { it.content == "你好呀" && it.status == MsgStatusEnum.success } }
        assertTrue(shown)
        val recent = msgService.queryRecentContactsBlock().first { it.contactId == "10002" }
        // The recent contact's recentMessageId must resolve to the sent text, which shows the SDK
        // recorded it as the session's last message.
        assertEquals("你好呀", msgService.queryMessageListByUuidBlock(listOf(recent.recentMessageId))[0].content)
    }

    @Test
    fun redPacketOpensOnlyOncePaid() {
        AppTest.signIn()
        var packetId: String? = null
        // Creates the packet on the stub server through the model alone, with no screen involved,
        // while signed in as user one. The callback captures the id that the server assigns.
        RedPacketModel().sendRedPacket("10002", "6.00", "恭喜")!!.subscribe { packetId = it.data?.redpacket_id }
        assertTrue(AppTest.waitUntil { packetId != null })
        val activity = AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2)
        AppTest.waitUntil { NIMClient.getCurrentAccount() == "10002" }
        val attachment = CustomAttachParser().parse(CustomAttachParser.packData(2,
                JSONObject().put("redpacket_id", packetId).put("money", 6.0).put("remark", "恭喜"))) as RedPacketAttachment
        val incoming = MessageBuilder.createCustomMessage("10001", SessionTypeEnum.P2P, attachment)
        // Marked as incoming from 10001 and saved only locally, the message appears in user two's
        // chat without any real send.
        incoming.direct = MsgDirectionEnum.In
        incoming.fromAccount = "10001"
        msgService.saveMessageToLocal(incoming, false)
        val chat = AppTest.open(activity, "liudao://chat", "session_id" to "10001")
        val list = chat.find<ListView>(R.id.lv_chat_message)
        assertTrue(AppTest.waitUntil { messages(chat).any { it.attachment is RedPacketAttachment } })
        val row = messages(chat).indexOfFirst { it.attachment is RedPacketAttachment }
        list.adapter.getView(row, null, list).findViewById<android.view.View>(R.id.bubble_layout).performClick()
        // The first click tries to claim the packet. Because its order is unpaid, the claim is
        // refused with this toast, and a longer timeout covers the round trip.
        assertTrue(AppTest.waitUntil(10000) { AppTest.toast() == "红包未支付" })
        assertTrue(StubServer.markPaid(packetId!!))
        val cash = StubServer.get().store.user(10002)!!.get("cash")?.asDouble ?: 0.0
        list.adapter.getView(row, null, list).findViewById<android.view.View>(R.id.bubble_layout).performClick()
        // Claimed: the row's packet is marked received and the receive screen opens over the chat, whose link shows
        // the money in the wallet's red-packet income.
        assertTrue("toast " + AppTest.toast(), AppTest.waitUntil(10000) { (messages(chat)[row].attachment as RedPacketAttachment).isReceived })
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is RPReceiveFragment })
        AppTest.top(activity)!!.find<View>(R.id.tv_rp_status).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is MyWalletFragment })
        // This is a lambda, so each poll reads the wallet page again. While a view is missing, the
        // safe-call chain gives the string "null", and the wait goes on.
        val income = { WalletTest.incomePage(AppTest.top(activity) as MyWalletFragment)?.find<TextView>(R.id.tv_rp_money)?.text.toString() }
        // For example, if the cash was 0.0, the expected text is formatDecimal(6.0).
        assertTrue(AppTest.waitUntil { income() == formatDecimal(cash + 6) })
    }

    /** I7: a custom message from another user shows with its sender's gender, read from the sender's IM profile. */
    @Test
    fun autoReplyFromAnotherUserNamesItsSender() {
        AppTest.signedInMain()
        assertTrue(AppTest.waitUntil { NIMClient.getCurrentAccount() == "10001" })
        // Sends a type-6 custom message from user one to 10002. On user two's side it parses to an
        // AutoReplyAttachment.
        MessageSender.getInstance(SessionTypeEnum.P2P, "10002")
                .sendCustomMessage(CustomAttachParser().parse(CustomAttachParser.packData(6, JSONObject().put("content", "在忙"))))
        // No result of the send is awaited, so a short idle gives it time to reach the server
        // before the account switch.
        AppTest.idle(300)
        val chat = AppTest.open(AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2), "liudao://chat", "session_id" to "10001")
        assertTrue(AppTest.waitUntil { messages(chat).any { it.attachment is AutoReplyAttachment } })
        val list = chat.find<ListView>(R.id.lv_chat_message)
        val row = list.adapter.getView(messages(chat).indexOfFirst { it.attachment is AutoReplyAttachment }, null, list)
        assertEquals("来自她的预设留言", row.findViewById<TextView>(R.id.tv_reply_tag).text.toString())
    }

    @Test
    fun customerServiceShowsQuestionsAndSends() {
        val activity = AppTest.signedInMain()
        // Customer service uses its own route and NimChatInputMenu2. Its messages still sit in
        // lv_chat_message, so the shared helpers work here.
        val help = AppTest.open(activity, "liudao://customer_service", "session_id" to "10000")
        sendText(help, "怎么提现")
        val shown = AppTest.waitUntil { messages(help).any { it.content == "怎么提现" && it.status == MsgStatusEnum.success } }
        assertTrue(shown)
        pickMedia(activity, item(help.find<NimChatInputMenu2>(R.id.input_menu).moreMenu, "相册"), sheet = false)
        assertTrue(AppTest.waitUntil { messages(help).any { it.attachment is ImageAttachment && it.status == MsgStatusEnum.success } })
        // A recent contact for 10000 shows that the SDK recorded the session, not just the screen.
        assertTrue(msgService.queryRecentContactsBlock().any { it.contactId == "10000" })
    }

    @Test
    fun customAttachmentsRoundTripThroughTheParser() {
        val parser = CustomAttachParser()
        // Every type from 1 to 9 gets the same payload. The test only checks that parsing, writing
        // toJson and parsing again gives the same class and the same JSON, whatever fields each
        // type reads.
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
        // An unknown type such as 42, and input that is not JSON, both parse to null instead of
        // throwing.
        assertNull(parser.parse(CustomAttachParser.packData(42, JSONObject())))
        assertNull(parser.parse("not json"))
        assertNotNull(parser.parse(packet.toJson(true)))
    }
}
