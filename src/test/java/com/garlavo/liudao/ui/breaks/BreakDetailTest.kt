/*
 * Robolectric tests that drive the break detail, rating, reward and collection screens by taps,
 * then check the records the server keeps in its store. The companion's helpers open a detail page
 * by route and wait for its rows. They also lay the window out so RecyclerView rows exist, and
 * click entries in the newest dialog; other test classes reuse them. The tests that add records to
 * the live lists do so while holding the store's monitor and remove them again in finally, so
 * later tests see the same seed. Submission rows are read by index after each helper re-lays out
 * the screen.
 */
package com.garlavo.liudao.ui.breaks

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.discover
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.store
import com.garlavo.liudao.AppTest.texts
import com.garlavo.liudao.ui.breaks.BreakPublishTest.Companion.reward
import com.garlavo.liudao.ui.person.Own
import com.garlavo.liudao.ui.wallet.WalletTest
import com.google.gson.JsonObject
import com.renvafen.fragmentation.BaseFragment
import com.garlavo.liudao.ui.sand.home.UserHomeRulesTest.Companion.with
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog

/** G2, G5, G6, G7: a break's detail and its submissions, the owner's reward and rating (a rejection with a reason), my collected breaks. */
@RunWith(RobolectricTestRunner::class)
class BreakDetailTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Runs once before any test of the class, so all its tests talk to the same server and
            // share its store.
            AppTest.startServer()
        }

        /**
         * Finds a submission by its publish_id in the server's live "break_submits" list, and
         * first throws NoSuchElementException when none matches. Tests call it inside waitUntil,
         * so the record is read again on every poll until the server has applied the app's
         * request.
         */
        fun submit(id: String) = store("break_submits").first { it["publish_id"].asString == id }

        /** A break's detail opened by its route (as My Breaks rows, messages and a user's home open it), once the server's list shows. */
        fun detail(activity: MainActivity, id: String): BreakDetailFragment {
            // The cast fails with ClassCastException if the route opens any other page. The wait
            // below calls rows(), which re-lays out the window on every poll, so rows appear as
            // soon as the adapter holds data.
            val page = AppTest.open(activity, "liudao://break/detail", "break_id" to id) as BreakDetailFragment
            // the server's answer, not the cached page shown first
            assertTrue(AppTest.waitUntil { page.viewModel.dataLoaded.value == true && rows(page).childCount > 0 })
            return page
        }

        /** The submission rows, laid out as a shown screen is. */
        fun rows(page: BaseFragment): RecyclerView {
            // RecyclerView only creates child views during layout, so the whole window is measured
            // and laid out at a fixed 320 by 2000 pixels before the list is read. The tall height
            // lets several submission rows exist at once. Each call lays the window out again,
            // picking up adapter changes.
            val decor = page.activity!!.window.decorView
            decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, 320, 2000)
            return page.view!!.findViewById(R.id.rv_break_submit)
        }

        /** The row of the submission that shows the text, e.g. its nickname or its rating's reason. */
        fun row(page: BaseFragment, position: Int): View {
            // getChildAt counts laid-out children from the top, so position 1 needs at least two
            // rows. The wait re-runs rows(), and with it the layout, on each poll, and the lookup
            // after it lays out once more.
            assertTrue(AppTest.waitUntil { rows(page).childCount > position })
            return rows(page).getChildAt(position)
        }

        /** The owner's menu of the title bar (its third right image). */
        fun ownerMenu(page: BaseFragment, item: String) {
            // The title bar's third child is taken as a group and its second child as the icon.
            // The visibility assertion fails the test when that icon is hidden.
            val bar = page.view!!.findViewById<ViewGroup>(R.id.title_bar)
            val icon = (bar.getChildAt(2) as ViewGroup).getChildAt(1)
            assertEquals(View.VISIBLE, icon.visibility)
            icon.performClick()
            AppTest.idle()
            // The menu opens as the newest dialog. Its list is laid out at 320 by 800 so its rows
            // exist, and the first row whose texts include the item is clicked; first throws
            // NoSuchElementException when no row matches.
            val menu = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_discover_menu)
            menu.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            menu.layout(0, 0, 320, 800)
            (0 until menu.childCount).map { menu.getChildAt(it) }.first { item in texts(it) }.performClick()
            AppTest.idle()
        }

        /** An account of its own with the given breaks collected. */
        fun collector(vararg favs: String): Pair<MainActivity, JsonObject> {
            // The new account record carries the given task ids as its break_favs list. It is
            // returned with the activity so tests can read its user_id, and later its break_favs
            // after the app changes it.
            val me = Own.account("break_favs" to favs.toList())
            return Own.main(me) to me
        }
    }

    @Test
    fun aCardsLookShowsTheBreakWithItsSubmissions() {
        val activity = AppTest.signedInMain()
        // The break cards live in a BreakHomeFragment among the Discover page's child fragments;
        // first throws if none is there.
        val home = discover(activity).childFragmentManager.fragments.first { it is BreakHomeFragment }
        assertTrue(AppTest.waitUntil { "占位破冰一" in texts(home.view) })
        home.view!!.findViewById<View>(R.id.btn_break_look).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is BreakDetailFragment })
        val page = AppTest.top(activity)!!
        // The header "全部投稿 (1)" appears once the detail has loaded. The card's text and the first
        // row's "占位理由" then tie the page to the tapped card.
        assertTrue(AppTest.waitUntil { "全部投稿 (1)" in texts(page.view) })
        assertTrue("占位破冰一" in texts(page.view))
        assertTrue("占位理由" in texts(row(page, 0)))
    }

    @Test
    fun theOwnersMenuAddsARewardToTheBreak() = with(10001, """{"balance": 0.0}""") {
        val page = detail(AppTest.signedInMain(), "4003")
        ownerMenu(page, "增加奖金")
        val activity = page.activity as MainActivity
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is RewardAddFragment })
        val form = AppTest.top(activity) as RewardAddFragment
        // "30金币" is the reward the task holds now. Raising it to 50 means the pay sheet must ask
        // for 50 − 30 = 20, which tv_pay_money is checked against.
        assertTrue(AppTest.waitUntil { "30金币" in texts(form.view) })
        // raised to 50: the 20 more, beyond the balance, is paid through the pay sheet (WeChat Pay, which the host lacks), the order stays unpaid
        reward(form, "50").performClick()
        form.view!!.findViewById<View>(R.id.tv_right_title).performClick()
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rv_pay_type) != null })
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("20", sheet.findViewById<TextView>(R.id.tv_pay_money).text.toString())
        // WalletTest.rows lays the pay-type list out, and its second row is chosen before
        // submitting, so the app never completes the payment itself.
        WalletTest.rows(sheet.findViewById<RecyclerView>(R.id.rv_pay_type)).getChildAt(1).performClick()
        sheet.findViewById<View>(R.id.btn_submit).performClick()
        // holder is read after the sheet's submit; its LiveData receives the order number once the
        // server has created the order.
        val payment = form.viewModel.holder!!
        assertTrue(AppTest.waitUntil { payment.getOrderPayLiveData().value != null })
        val order = StubServer.get().store.order(payment.getOrderPayLiveData().value!!.orderSn)
        val task = store("breaks").first { it["task_id"].asString == "4003" }
        // Before payment the order has kind "601" and paid "false", and the task still holds 30.0,
        // so the raise only takes effect on payment.
        assertEquals(listOf("601", "false", "30.0"), listOf(order["kind"].asString, order["paid"].asString, task["reward"].asString))
        // markPaid returns true when it marks the order. The task record is read again from the
        // same object afterwards and must now hold 50.0.
        assertTrue(StubServer.markPaid(order["order_no"].asString))
        assertEquals(50.0, task["reward"].asDouble, 0.0)
    }

    @Test
    fun theOwnerRejectsASubmissionWithAReason() {
        val page = detail(AppTest.signedInMain(), "4003")
        val activity = page.activity as MainActivity
        // fl_submit_ungood on the first row of task 4003 opens the reason page, not a dialog.
        row(page, 0).findViewById<View>(R.id.fl_submit_ungood).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is SubmitReasonFragment })
        val reasons = AppTest.top(activity)!!
        val list = reasons.view!!.findViewById<RecyclerView>(R.id.rv_submit_reason)
        assertTrue(AppTest.waitUntil { list.childCount > 0 })
        list.getChildAt(0).performClick()
        reasons.view!!.findViewById<View>(R.id.btn_submit).performClick()
        // A rejection writes evaluate 3 and the chosen reason's text, while the good rating in
        // theOwnerRatesASubmissionGoodInADialog writes evaluate 1.
        assertTrue(AppTest.waitUntil { submit("5004")["evaluate"].asInt == 3 })
        assertEquals("投稿与主题不符", submit("5004")["reason"].asString)
        assertTrue(AppTest.waitUntil { AppTest.toast() == "提交成功" })
    }

    @Test
    fun theCollectBoxListsMyCollectedBreaks() {
        // A fresh account with 4001 and 4002 collected, so the collect page must show "占位破冰二" and
        // "占位破冰一" but not "占位破冰三".
        val (activity, _) = collector("4001", "4002")
        val home = discover(activity).childFragmentManager.fragments.first { it is BreakHomeFragment }
        assertTrue(AppTest.waitUntil { "占位破冰一" in texts(home.view) })
        // the box of the break page (the cards carry a collect star under the same id)
        val pager = home.view!!.findViewById<View>(R.id.vp_break)
        // box walks the view tree depth first and returns the first view with id iv_break_collect,
        // skipping the pager's whole subtree. firstNotNullOfOrNull stops at the first child that
        // yields a match, and a plain view without the id gives null.
        fun box(v: View): View? = if (v === pager) null else if (v.id == R.id.iv_break_collect) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { box(g.getChildAt(it)) } }
        box(home.view!!)!!.performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is BreakCollectFragment })
        val page = AppTest.top(activity)!!
        assertTrue(AppTest.waitUntil { "占位破冰二" in texts(page.view) })
        assertTrue("占位破冰一" in texts(page.view))
        assertFalse("占位破冰三" in texts(page.view))
        // A text starting with "剩余" shows that the remaining-time line has been filled in.
        assertTrue(AppTest.waitUntil { texts(page.view).any { it.startsWith("剩余") } })
    }

    /** A good or fair rating is given in a dialog, its reason optional; a rated submission offers no rating again. */
    @Test
    fun theOwnerRatesASubmissionGoodInADialog() {
        val page = detail(AppTest.signedInMain(), "4003")
        // Row 1's fl_submit_good opens a dialog rather than a page, and the text typed into
        // et_submit_reason becomes the rating's reason.
        row(page, 1).findViewById<View>(R.id.fl_submit_good).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_submit_reason).setText("很好")
        dialog.findViewById<View>(R.id.btn_dialog_positive).performClick()
        assertTrue(AppTest.waitUntil { submit("5003")["evaluate"].asInt == 1 })
        assertEquals("很好", submit("5003")["reason"].asString)
        // Once rated, the row's fl_submit_evaluate area leaves VISIBLE and the row shows the
        // reason text instead.
        assertTrue(AppTest.waitUntil { row(page, 1).findViewById<View>(R.id.fl_submit_evaluate).visibility != View.VISIBLE })
        assertTrue("很好" in texts(row(page, 1)))
    }

    /** The submission list: newest first or most watched first; likes only by others, and only once watched or by the owner. */
    @Test
    fun submissionsSortAndLikeRules() {
        val page = detail(AppTest.signedInMain(), "4003")
        assertTrue("占位破冰三" in texts(page.view))
        // Before sorting, the first row reads "已有0人围观". Choosing tv_most_look in the popup, which
        // is found through the application shadow's latest PopupWindow, puts a submission watched
        // once on top, so the wait ends when the first row reads "已有1人围观".
        assertTrue("已有0人围观" in texts(row(page, 0)))
        page.view!!.findViewById<View>(R.id.tv_submit_choice).performClick()
        AppTest.idle()
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tv_most_look).performClick()
        assertTrue(AppTest.waitUntil { "已有1人围观" in texts(row(page, 0)) })
        // the owner likes a submission to the break
        row(page, 0).findViewById<View>(R.id.tv_submit_like).performClick()
        // praisers is compared as JSON text, so the quoted "10001" only matches that exact id
        // string in the array.
        assertTrue(AppTest.waitUntil { submit("5003")["praisers"].toString().contains("\"10001\"") })

        // A second detail page, for task 4001, opens on the same activity. The like on its first
        // row is refused with a toast, which is checked without waiting.
        val mine = detail(page.activity as MainActivity, "4001")
        row(mine, 0).findViewById<View>(R.id.tv_submit_like).performClick()
        assertEquals("你不能给自己点赞", AppTest.toast())
    }

    /** Someone else's locked submission: no like before watching it, and watching asks to pay for it (left unpaid). */
    @Test
    fun aLockedSubmissionIsPaidForBeforeItsLiked() {
        // A fresh account with no collected breaks, so the like on the first row of 4003 is
        // refused with a toast.
        val (activity, me) = collector()
        val page = detail(activity, "4003")
        row(page, 0).findViewById<View>(R.id.tv_submit_like).performClick()
        assertEquals("只有付费围观后才能点赞", AppTest.toast())
        row(page, 0).findViewById<View>(R.id.btn_submit_menu).performClick()
        // The watch tap opens a dialog holding btn_submit. It is left unpaid, so submission 5004's
        // lookers must still lack the account's id.
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_submit) != null })
        assertFalse(submit("5004")["lookers"].toString().contains("\"" + me["user_id"].asString + "\""))
    }

    /** Someone else's rated-down submission I watched: its button says so and takes no tap. */
    @Test
    fun aWatchedRejectedSubmissionIsNotOfferedAgain() {
        val (activity, me) = collector()
        val submits = StubServer.get().store.list("break_submits")
        // Submission 5902 on task 4004, by user 10003, carries evaluate 3 and the new account's id
        // in lookers. With these, its menu button must read "已围观" and be disabled.
        val rated = StubServer.json("publish_id", "5902", "task_id", "4004", "user_id", "10003", "type", 1, "allow_look", 1,
                "anonymous", 0, "evaluate", 3, "reason", "占位理由", "appeal", 0, "create_time", "12-06",
                "praisers", com.google.gson.JsonArray(), "lookers", com.google.gson.JsonArray().apply { add(me["user_id"].asString) })
        // The record is added while holding the store's monitor and removed from the same list in
        // finally, so a failed assertion still leaves the store as seeded.
        synchronized(StubServer.get().store) { submits.add(rated) }
        try {
            val menu = row(detail(activity, "4004"), 0).findViewById<TextView>(R.id.btn_submit_menu)
            assertEquals("已围观", menu.text.toString())
            assertFalse(menu.isEnabled)
        } finally {
            synchronized(StubServer.get().store) { submits.remove(rated) }
        }
    }

    /** A reason typed under 其他 is the one sent, also after another reason was picked in between. */
    @Test
    fun theTypedReasonIsSentAfterSwitchingBackToOther() {
        val (activity, me) = collector()
        val submits = StubServer.get().store.list("break_submits")
        // Task 4903 belongs to the new account and submission 5903 comes from user 10002, so the
        // signed-in user owns the task and gets the rejection control. The submission starts with
        // evaluate 0 and an empty reason.
        val task = StubServer.json("task_id", "4903", "user_id", me["user_id"].asString, "description", "占位破冰自己的", "color", "3A5A8A",
                "reward", 10.0, "media_type", 1, "sex_limit", 0, "anonymous", 0, "expire_time", 4102444800L, "status", 1)
        val submission = StubServer.json("publish_id", "5903", "task_id", "4903", "user_id", "10002", "type", 1, "allow_look", 1,
                "anonymous", 0, "evaluate", 0, "reason", "", "appeal", 0, "create_time", "12-06",
                "praisers", com.google.gson.JsonArray(), "lookers", com.google.gson.JsonArray())
        synchronized(StubServer.get().store) { StubServer.get().store.list("breaks").add(task); submits.add(submission) }
        try {
            val page = detail(activity, "4903")
            row(page, 0).findViewById<View>(R.id.fl_submit_ungood).performClick()
            assertTrue(AppTest.waitUntil { AppTest.top(activity) is SubmitReasonFragment })
            val reasons = AppTest.top(activity)!!
            val list = reasons.view!!.findViewById<RecyclerView>(R.id.rv_submit_reason)
            // At least four reasons must be laid out so that index 3, the one whose text field is
            // typed into, exists. The picks 3, 0, 3 check that switching away and back keeps the
            // typed text.
            assertTrue(AppTest.waitUntil { list.childCount > 3 })
            list.getChildAt(3).performClick()
            reasons.view!!.findViewById<EditText>(R.id.et_submit_reason).setText("看不清脸")
            AppTest.idle()
            list.getChildAt(0).performClick()
            AppTest.idle()
            list.getChildAt(3).performClick()
            reasons.view!!.findViewById<View>(R.id.btn_submit).performClick()
            assertTrue(AppTest.waitUntil { submit("5903")["evaluate"].asInt == 3 })
            // The reason sent is the typed "看不清脸", not a preset label.
            assertEquals("看不清脸", submit("5903")["reason"].asString)
        } finally {
            synchronized(StubServer.get().store) { StubServer.get().store.list("breaks").remove(task); submits.remove(submission) }
        }
    }

    /** The owner hides the break's author; a break that is gone shows the server's word. */
    @Test
    fun theOwnerSetsTheBreakAnonymousAndAMissingBreakSaysSo() {
        val activity = AppTest.signedInMain()
        val page = detail(activity, "4002")
        ownerMenu(page, "设为匿名")
        // Each wait polls the same store record until the server has applied the change: the menu
        // sets anonymous to 1, then back to 0.
        assertTrue(AppTest.waitUntil { store("breaks").first { it["task_id"].asString == "4002" }["anonymous"].asInt == 1 })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "设置成功" })
        ownerMenu(page, "设为公开")
        assertTrue(AppTest.waitUntil { store("breaks").first { it["task_id"].asString == "4002" }["anonymous"].asInt == 0 })

        // No task 4999 exists in the store, so the page's load fails and the server's message
        // shows as a toast.
        AppTest.open(activity, "liudao://break/detail", "break_id" to "4999")
        assertTrue(AppTest.waitUntil { AppTest.toast() == "破冰不存在" })
    }

    /** My collected breaks by tab: all, those I submitted to, those I did not; uncollecting a card takes it off. */
    @Test
    fun collectedBreaksFilterByTabAndUncollect() {
        val (activity, me) = collector("4001", "4002")
        synchronized(StubServer.get().store) {
            // This record goes into the store's seed rather than the live list, with the new
            // account as author on task 4002. That makes 4002 count as submitted and 4001 as not.
            StubServer.get().store.seed.getAsJsonArray("break_submits").add(StubServer.json("publish_id", "5901", "task_id", "4002",
                    "user_id", me["user_id"].asString, "type", 1, "allow_look", 1, "anonymous", 0, "evaluate", 0, "reason", "",
                    "appeal", 0, "create_time", "12-05", "praisers", com.google.gson.JsonArray(), "lookers", com.google.gson.JsonArray()))
        }
        val page = AppTest.open(activity, "liudao://break/collect")
        assertTrue(AppTest.waitUntil { "占位破冰二" in texts(page.view) && "占位破冰一" in texts(page.view) })
        // Each tab tap is followed by a wait until the expected card is present and the other one
        // absent.
        Own.click(page.view!!, "已投稿")
        assertTrue(AppTest.waitUntil { "占位破冰二" in texts(page.view) && "占位破冰一" !in texts(page.view) })
        Own.click(page.view!!, "未投稿")
        assertTrue(AppTest.waitUntil { "占位破冰一" in texts(page.view) && "占位破冰二" !in texts(page.view) })
        // On the "未投稿" tab the pager holds only 4001's card, so its star uncollects 4001. The
        // account's break_favs is re-read as text until 4001 is gone, and the empty view then
        // shows.
        page.view!!.findViewById<ViewGroup>(R.id.vp_break).findViewById<View>(R.id.iv_break_collect).performClick()
        assertTrue(AppTest.waitUntil { !me["break_favs"].toString().contains("4001") })
        assertTrue(AppTest.waitUntil { page.view!!.findViewById<View>(R.id.ll_empty_data).visibility == View.VISIBLE })
    }
}
