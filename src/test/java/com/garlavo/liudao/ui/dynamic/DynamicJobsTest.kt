package com.garlavo.liudao.ui.dynamic

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.breaks.BreakHomeFragment
import com.garlavo.liudao.ui.chat.ChatMapFragment
import com.garlavo.liudao.ui.home.DiscoverFragment
import com.garlavo.liudao.ui.team.TeamHomeFragment
import com.garlavo.liudao.stubserver.StubServer
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** F1-F4, F10-F13: the Discover tab, the dynamics feed, a dynamic's detail and comments, my and a user's dynamics, reports, sharing, the map. */
@RunWith(RobolectricTestRunner::class)
class DynamicJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        /** Every text shown under a view. */
        fun texts(v: View?): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }

        fun discover(activity: MainActivity): DiscoverFragment {
            activity.findViewById<View>(R.id.btn_container_discover).performClick()
            AppTest.idle(500)
            return AppTest.top(activity)!!.childFragmentManager.fragments.first { it is DiscoverFragment } as DiscoverFragment
        }

        fun store(name: String) = StubServer.get().store.seed.getAsJsonArray(name)?.map { it as JsonObject } ?: emptyList()

        fun firstRow(page: View, list: Int): View {
            val rv = page.findViewById<RecyclerView>(list)
            assertTrue(AppTest.waitUntil { rv.childCount > 0 })
            return rv.getChildAt(0)
        }
    }

    @Test
    fun discoverTabHoldsDynamicsBreaksAndTeamsAndItsPublishMenu() {
        val discover = discover(AppTest.signedInMain())
        val pager = discover.view!!.findViewById<ViewPager>(R.id.vp_discover)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(listOf(DynamicHomeFragment::class.java, BreakHomeFragment::class.java, TeamHomeFragment::class.java),
                (0..2).map { pager.adapter!!.instantiateItem(pager, it).javaClass })
        discover.view!!.findViewById<View>(R.id.ib_discover_publish).performClick()
        AppTest.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun dynamicsHomeShowsItsFeedNewestFirst() {
        val discover = discover(AppTest.signedInMain())
        assertTrue(listOf("最新", "推荐", "关注").all { it in texts(discover.view) })
        // the newest post, whichever test posted it
        val newest = store("bubbles").last()["text"].asString
        assertTrue(AppTest.waitUntil { newest in texts(discover.view) })
    }

    @Test
    fun likingAUsersDynamicReachesTheServer() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://mine/dynamic", "user_id" to "10002", "user_sex" to 1)
        firstRow(page.view!!, R.id.rv_dynamic_list).findViewById<View>(R.id.tv_dynamic_like).performClick()
        assertTrue(AppTest.waitUntil { store("bubbles").first { it["bubble_id"].asString == "2001" }["praisers"].toString().contains("10001") })
    }

    @Test
    fun myDynamicsShowOnlyMineAndAUsersShowTheirs() {
        val activity = AppTest.signedInMain()
        val mine = AppTest.open(activity, "liudao://mine/dynamic")
        assertTrue(AppTest.waitUntil { "占位冒泡二" in texts(mine.view) })
        assertTrue("占位冒泡一" !in texts(mine.view))
        val his = AppTest.open(activity, "liudao://mine/dynamic", "user_id" to "10002", "user_sex" to 1)
        assertTrue(AppTest.waitUntil { "占位冒泡一" in texts(his.view) })
        assertTrue("他的冒泡" in texts(his.view))
    }

    @Test
    fun detailShowsTheDynamicAndSendsAComment() {
        val detail = AppTest.open(AppTest.signedInMain(), "liudao://dynamic/detail", "dynamic_id" to "2001")
        assertTrue(AppTest.waitUntil { "占位冒泡一" in texts(detail.view) })
        detail.view!!.findViewById<View>(R.id.tv_dynamic_comment).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_comment_content).setText("占位新评论")
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        assertTrue(AppTest.waitUntil { store("comments").any { it["content"].asString == "占位新评论" && it["user_id"].asString == "10001" } })
    }

    @Test
    fun forwardOffersTheShareTargets() {
        val detail = AppTest.open(AppTest.signedInMain(), "liudao://dynamic/detail", "dynamic_id" to "2001")
        assertTrue(AppTest.waitUntil { "占位冒泡一" in texts(detail.view) })
        detail.view!!.findViewById<View>(R.id.tv_dynamic_forward).performClick()
        AppTest.idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        assertTrue(listOf("朋友圈", "微信好友", "QQ好友", "QQ空间").all { it in texts(sheet.window!!.decorView) })
    }

    @Test
    fun reportSendsTheReasonAndClosesWithThanks() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://complaint", "business_type" to 2, "business_id" to "2001",
                "user_id" to "10002", "user_sex" to 1)
        firstRow(page.view!!, R.id.rv_complaint_reason).performClick()
        page.view!!.findViewById<EditText>(R.id.et_complaint_desc).setText("占位举报说明")
        page.view!!.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { store("reports").any { it["business_id"].asString == "2001" && it["description"].asString == "占位举报说明" } })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "提交成功，感谢您的参与" })
    }

    @Test
    fun aDynamicsLocationOpensTheMap() {
        val activity = AppTest.signedInMain()
        val page = AppTest.open(activity, "liudao://mine/dynamic", "user_id" to "10002", "user_sex" to 1)
        firstRow(page.view!!, R.id.rv_dynamic_list).findViewById<View>(R.id.tv_dynamic_location).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is ChatMapFragment })
    }
}
