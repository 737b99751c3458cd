/*
 * Robolectric tests for publishing a break task and paying its reward, from the balance or through
 * the pay sheet, and for submitting a photo or a cut video to a task. They fill the forms by taps,
 * then read the server's store: new tasks by description, new submissions as the last records,
 * uploaded bytes from its object map, and the order made for a payment. JUnit makes a new instance
 * per test, which records how many submissions the store held. The @After step trims the list back
 * to that count, so other classes see their seed.
 */
package com.garlavo.liudao.ui.breaks

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.discover
import com.garlavo.liudao.AppTest.texts
import com.garlavo.liudao.ui.dynamic.DynamicPublishTest.Companion.pickMedia
import com.garlavo.liudao.ui.dynamic.DynamicPublishTest.Companion.tap
import com.garlavo.liudao.ui.sand.home.UserHomeRulesTest.Companion.with
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.loading
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.rows
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** G3, G4: publishing a break task and paying its reward (M9 from the balance), submitting a photo or a video to a break; the publish form's rules. */
@RunWith(RobolectricTestRunner::class)
class BreakPublishTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        /** What the object store holds at a URL it serves. */
        fun uploaded(url: String) = StubServer.get().objects[url.substringAfter("/liudao-oss/")]

        /**
         * Gives null until the server holds a task with exactly that description, so tests poll it
         * inside waitUntil.
         */
        fun task(text: String) = StubServer.get().store.list("breaks").map { it as JsonObject }.firstOrNull { it["description"].asString == text }

        /** The reward of the given amount in the form's reward grid, once loaded. */
        fun reward(form: android.support.v4.app.Fragment, money: String): View {
            // WalletTest.rows lays the grid out, and the wait repeats that until four reward
            // choices exist. The chosen child is the first whose text starts with the given
            // amount.
            val grid = rows(form.find<RecyclerView>(R.id.rv_break_reward))
            assertTrue(AppTest.waitUntil { rows(grid).childCount == 4 })
            return (0 until grid.childCount).map { grid.getChildAt(it) }.first { texts(it).any { t -> t.startsWith(money) } }
        }
    }

    /** The seed's submissions are other tests' too (my breaks, a break's detail): what a test submitted leaves with it. */
    private val submissions = StubServer.get().store.list("break_submits").size()

    @After
    fun dropSubmissions() {
        val submits = StubServer.get().store.list("break_submits")
        // Removes from the end until the list is back to the recorded size, so only records
        // appended during the test are dropped. A list already at or below that size is left as it
        // is.
        while (submits.size() > submissions) submits.remove(submits.size() - 1)
    }

    /** M9: a balance that covers the reward pays it at once ("余额中扣除"), taking the coins, and the break opens. */
    @Test
    fun aBreakPublishedFromTheDiscoverMenuIsPaidFromTheBalance() = with(10001, """{"balance": 120.0}""") {
        val activity = AppTest.signedInMain()
        discover(activity).find<View>(R.id.ib_discover_publish).performClick()
        AppTest.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_break_publish).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is BreakPublishFragment })
        val form = AppTest.top(activity) as BreakPublishFragment
        form.find<EditText>(R.id.et_break_content).setText("G3 拍一张你的书架")
        reward(form, "100").performClick()
        form.find<View>(R.id.tv_break_video).performClick()
        form.find<View>(R.id.fl_anonymous_publish).performClick()
        assertTrue(form.find<View>(R.id.tv_right_title).isEnabled)
        form.find<View>(R.id.tv_right_title).performClick()

        assertTrue(AppTest.waitUntil { task("G3 拍一张你的书架") != null })
        val task = task("G3 拍一张你的书架")!!
        // Right after publishing, the task holds reward 100, media_type 1, anonymous 1 and status
        // 0. Status turns 1 only after the order is paid, which is checked further down on the
        // same object.
        assertEquals(listOf(100.0, 1.0, 1.0, 0.0), listOf("reward", "media_type", "anonymous", "status").map { task[it].asDouble })
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rv_pay_type) != null })
        val sheet = ShadowDialog.getLatestDialog()
        assertNotNull(sheet.window!!.attributes.token) // a phone refuses a dialog with no window token
        // The sheet asks for 100, shows the balance mode, and takes 100 from the balance.
        assertEquals(listOf("100", "余额中扣除", "100"), listOf(R.id.tv_pay_money, R.id.tv_pay_mode, R.id.tv_pay_reduce)
                .map { sheet.findViewById<TextView>(it).text.toString() })
        sheet.findViewById<View>(R.id.btn_submit).performClick()
        val payment = form.viewModel.presenter
        assertTrue(AppTest.waitUntil { payment.getOrderPayLiveData().value != null })
        val order = StubServer.get().store.order(payment.getOrderPayLiveData().value!!.orderSn)
        // The order has kind "600" and the new task's id as its business_id, and is already paid.
        assertEquals(listOf("600", task["task_id"].asString), listOf(order["kind"].asString, order["business_id"].asString))
        assertTrue(order["paid"].asBoolean)
        assertEquals(1, task["status"].asInt)
        // A balance of 120.0 less the 100.0 reward leaves 20.0 on user 10001.
        assertEquals(20.0, StubServer.get().store.user(10001)["balance"].asDouble, 0.0)
    }

    /** G3: WeChat Pay, not on the host, leaves the break unpaid and says so, and the loading ends. */
    @Test
    fun aBreakPaidWithWechatSaysItIsNotInstalled() = with(10001, """{"balance": 0.0}""") {
        // With a balance of 0.0 the sheet has to pay through a pay type, and the second row is
        // picked below.
        val form = AppTest.open(AppTest.signedInMain(), "liudao://break/publish") as BreakPublishFragment
        form.find<EditText>(R.id.et_break_content).setText("G3 微信支付")
        reward(form, "100").performClick()
        form.find<View>(R.id.tv_right_title).performClick()
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rv_pay_type) != null })
        rows(ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_pay_type)).getChildAt(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_submit).performClick()
        // The toast "微信未安装" ends the attempt. loading(form) must then be false, and the task,
        // created before the payment, keeps status 0.
        assertTrue(AppTest.waitUntil { AppTest.toast() == "微信未安装" })
        assertFalse(loading(form))
        assertEquals(0, task("G3 微信支付")!!["status"].asInt)
    }

    @Test
    fun aPhotoIsSubmittedToABreakFromItsCard() {
        val activity = AppTest.signedInMain()
        val discover = discover(activity)
        // Page 1 of the Discover pager holds the break cards. The submission count is taken first,
        // so exactly one new record is expected.
        discover.find<ViewPager>(R.id.vp_discover).currentItem = 1
        assertTrue(AppTest.waitUntil { "占位破冰一" in texts(discover.view) })
        val before = StubServer.get().store.list("break_submits").size()
        discover.find<View>(R.id.btn_break_submit).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is BreakSubmitFragment })
        val form = AppTest.top(activity) as BreakSubmitFragment
        form.find<View>(R.id.ll_anonymous_submit).performClick()
        pickMedia(activity, form.find(R.id.rv_upload_album))
        // The wait allows 10000 ms for the submit button to become enabled after the pick.
        assertTrue(AppTest.waitUntil(10000) { form.find<View>(R.id.btn_submit).isEnabled })
        form.find<View>(R.id.btn_submit).performClick()
        val submits = StubServer.get().store.list("break_submits")
        assertTrue(AppTest.waitUntil { submits.size() == before + 1 })
        val submit = submits.last().asJsonObject
        // The new record is for task 4001 by user 10001, with type "1" and anonymous "1" from the
        // tapped box.
        assertEquals(listOf("4001", "10001", "1", "1"), listOf("task_id", "user_id", "type", "anonymous").map { submit[it].asString })
        // single() fails unless exactly one media item is attached, and the object store must hold
        // non-empty bytes at its source_url.
        assertTrue(uploaded(submit["media"].asJsonArray.single().asJsonObject["source_url"].asString)!!.isNotEmpty())
        // the task's owner, user two, finds it among the break messages received
        assertTrue(synchronized(StubServer.get().store) { StubServer.get().store.list("messages").map { it.asJsonObject }.any {
            // Each message is compared on five fields, a missing field reading as null: recipient
            // 10002, type "2", tab "1", sender 10001 and task 4001.
            listOf("to", "type", "tab", "user_id", "task_id").map { k -> it[k]?.asString } == listOf("10002", "2", "1", "10001", "4001") } })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "投稿成功" })
    }

    @Test
    fun aVideoIsCutThenSubmittedWithItsCover() {
        val activity = AppTest.signedInMain()
        // a task by another user that takes videos; its card lies under the first one, so its route opens it
        val form = AppTest.open(activity, "liudao://break/submit", "submit_type" to 2, "break_id" to "4004") as BreakSubmitFragment
        val clip = pickMedia(activity, form.find(R.id.rv_upload_album), video = true)
        assertTrue(AppTest.waitUntil(10000) { form.find<View>(R.id.btn_submit).isEnabled })
        form.find<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { StubServer.get().store.list("break_submits").any { (it as JsonObject)["task_id"].asString == "4004" } })
        val submit = StubServer.get().store.list("break_submits").map { it as JsonObject }.last { it["task_id"].asString == "4004" }
        val video = submit["media"].asJsonArray.single().asJsonObject
        // The record's type and the media's source_type are both 2, sized 720 by 1280.
        assertEquals(listOf(2, 2, 720, 1280), listOf(submit["type"], video["source_type"], video["width"], video["height"]).map { it.asInt })
        // The uploaded bytes must equal the picked clip's bytes exactly, and a non-empty cover
        // must be stored at thumb.
        assertTrue(uploaded(video["source_url"].asString)!!.contentEquals(clip.readBytes()))
        assertTrue(uploaded(video["thumb"].asString)!!.isNotEmpty())
    }

    @Test
    fun publishNeedsTextARewardAndAMediaTypeAndAsksBeforeALowReward() {
        val activity = AppTest.signedInMain()
        val form = AppTest.open(activity, "liudao://break/publish") as BreakPublishFragment
        val send = form.find<View>(R.id.tv_right_title)
        form.find<EditText>(R.id.et_break_content).setText("G3 规则")
        // With only text entered, send stays disabled; choosing a reward enables it.
        assertFalse(send.isEnabled)
        reward(form, "10").performClick()
        assertTrue(send.isEnabled)
        form.find<View>(R.id.tv_break_photo).performClick()
        form.find<View>(R.id.tv_break_video).performClick()
        // Tapping photo and then video disables sending, and a second tap on video enables it
        // again.
        assertFalse(send.isEnabled)
        form.find<View>(R.id.tv_break_video).performClick()
        assertTrue(send.isEnabled)
        // the expiry stays within 3 to 7 days
        form.find<View>(R.id.iv_day_minus).performClick()
        assertEquals("3", form.find<TextView>(R.id.tv_expire_day).text.toString())
        // After the minus the day count reads 3. Six pluses from there would reach 9 without a
        // limit, but the count stops at 7.
        repeat(6) { form.find<View>(R.id.iv_day_plus).performClick() }
        assertEquals("7", form.find<TextView>(R.id.tv_expire_day).text.toString())

        send.performClick()
        AppTest.idle()
        assertNotNull(ShadowDialog.getLatestDialog().window!!.attributes.token)
        // Choosing "更换金额" in the confirm dialog for the low reward returns to the form. After 500
        // ms no task with this text exists.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "更换金额")
        AppTest.idle(500)
        assertEquals(null, task("G3 规则"))
        send.performClick()
        AppTest.idle()
        // "继续" publishes the task despite the low reward.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "继续")
        assertTrue(AppTest.waitUntil { task("G3 规则") != null })
        val task = task("G3 规则")!!
        assertEquals(listOf(10.0, 2.0), listOf(task["reward"].asDouble, task["media_type"].asDouble))
        // expire_time is in seconds, so 7 days from now is 604800 seconds ahead, allowed to differ
        // by up to 60.
        assertEquals(7 * 86400.0, task["expire_time"].asLong - System.currentTimeMillis() / 1000.0, 60.0)
    }
}
