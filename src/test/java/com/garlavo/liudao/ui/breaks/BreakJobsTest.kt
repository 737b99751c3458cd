package com.garlavo.liudao.ui.breaks

import android.support.v4.view.ViewPager
import android.view.View
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.discover
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.firstRow
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.store
import com.garlavo.liudao.AppTest.texts
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** G1, G8: the break cards of the Discover tab, and my submitted breaks with an appeal. */
@RunWith(RobolectricTestRunner::class)
class BreakJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        /** My breaks on the given tab (0 published, 1 submitted, 2 watched). */
        fun myBreaks(tab: Int): View {
            val activity = AppTest.signedInMain()
            val page = AppTest.open(activity, "liudao://mine/break")
            page.view!!.findViewById<ViewPager>(R.id.vp_my_break).currentItem = tab
            val shown = { page.childFragmentManager.fragments.firstOrNull {
                it.view != null && (if (tab == 0) it is MyPublishedFragment else it.arguments?.getInt("submit_type") == tab) } }
            // lays the window out as a shown screen is, also when the host has not drawn yet
            val decor = activity.window.decorView
            assertTrue(AppTest.waitUntil {
                decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
                decor.layout(0, 0, 320, 470)
                shown() != null && shown()!!.view!!.height > 0
            })
            return shown()!!.view!!
        }
    }

    @Test
    fun breakCardsShowOthersOpenTasks() {
        val discover = discover(AppTest.signedInMain())
        assertTrue(AppTest.waitUntil { "占位破冰一" in texts(discover.view) })
        assertTrue("占位破冰二" !in texts(discover.view))
        // the shown card's deadline counts down
        assertTrue(AppTest.waitUntil { texts(discover.view).any { it.startsWith("剩余") } })
    }

    /** Each card shows its deadline once bound, also the cards beside the shown one. */
    @Test
    fun everyCardShowsItsDeadline() {
        val discover = discover(AppTest.signedInMain())
        assertTrue(AppTest.waitUntil { "占位破冰一" in texts(discover.view) && "占位破冰四" in texts(discover.view) })
        val pager = discover.view!!.findViewById<ViewPager>(R.id.vp_break)
        val deadlines = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<android.widget.TextView>(R.id.tv_expire_date).text.toString() }
        assertTrue(deadlines.toString(), deadlines.size >= 2 && deadlines.all { it.startsWith("剩余") })
    }

    /** The cards' filter: once 女 is saved, the cards are the tasks women set; a Cancel after it restores 女. */
    @Test
    fun theFilterKeepsTheTasksOfTheChosenSex() {
        val breaks = StubServer.get().store.list("breaks")
        val hers = StubServer.json("task_id", "4036", "user_id", "10003", "description", "占位破冰她的", "color", "3A5A8A",
                "reward", 10.0, "media_type", 1, "sex_limit", 0, "anonymous", 0, "expire_time", 4102444800L, "status", 1)
        breaks.add(hers)
        try {
            val activity = AppTest.signedInMain()
            val discover = discover(activity)
            discover.view!!.findViewById<ViewPager>(R.id.vp_discover).currentItem = 1
            assertTrue(AppTest.waitUntil { "占位破冰一" in texts(discover.view) })
            discover.view!!.findViewById<View>(R.id.ll_break_choice).performClick()
            AppTest.idle()
            activity.findViewById<View>(R.id.fl_choice_female).performClick()
            activity.findViewById<View>(R.id.btn_save).performClick()
            assertTrue(AppTest.waitUntil { "占位破冰一" !in texts(discover.view) })
            assertTrue("占位破冰她的" in texts(discover.view))
            discover.view!!.findViewById<View>(R.id.ll_break_choice).performClick()
            AppTest.idle()
            activity.findViewById<View>(R.id.fl_choice_male).performClick()
            activity.findViewById<View>(R.id.view_dialog_cancel).performClick()
            assertTrue(activity.findViewById<View>(R.id.fl_choice_female).isSelected)
        } finally {
            breaks.remove(hers)
        }
    }

    @Test
    fun aRejectedSubmissionIsAppealed() {
        val row = firstRow(myBreaks(1), R.id.rv_break_submit)
        row.findViewById<View>(R.id.btn_submit_menu).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        assertTrue(AppTest.waitUntil { store("break_submits").first { it["publish_id"].asString == "5001" }["appeal"].asInt == 1 })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "已提交申诉" })
    }

    @Test
    fun aWatchedSubmissionIsLiked() {
        firstRow(myBreaks(2), R.id.rv_break_submit).findViewById<View>(R.id.tv_submit_like).performClick()
        assertTrue(AppTest.waitUntil { store("break_submits").first { it["publish_id"].asString == "5002" }["praisers"].toString().contains("10001") })
    }

    @Test
    fun myOwnSubmissionCannotBeLiked() {
        firstRow(myBreaks(1), R.id.rv_break_submit).findViewById<View>(R.id.tv_submit_like).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "你不能给自己点赞" })
        assertTrue(store("break_submits").first { it["publish_id"].asString == "5001" }["praisers"].asJsonArray.size() == 0)
    }
}
