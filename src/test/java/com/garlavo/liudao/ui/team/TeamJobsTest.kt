package com.garlavo.liudao.ui.team

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.main.MainFragment
import com.garlavo.liudao.ui.message.MessageCentreTest.Companion.texts
import com.garlavo.liudao.ui.team.p2p.TeamP2PDetailFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** H2, H5-H8: team detail, my teams and the 1-on-1 team list, detail with accepting an invite, complaint. */
@RunWith(RobolectricTestRunner::class)
class TeamJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        fun p2p(id: String): JsonObject =
                StubServer.get().store.list("p2p_teams").map { it.asJsonObject }.first { it["p2p_id"].asString == id }
    }

    @Test
    fun teamDetailShowsTheTeam() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://team/detail", "team_id" to "t1")
        assertTrue(AppTest.waitUntil { texts(page.view).contains("周末火锅") })
    }

    @Test
    fun myTeamsFromMineShowTheOneOnOneTeams() {
        val activity = AppTest.signedInMain()
        val main = AppTest.top(activity) as MainFragment
        main.view!!.findViewById<View>(R.id.btn_container_mine).performClick()
        AppTest.idle(300)
        val mine = main.childFragmentManager.fragments[3]
        mine.view!!.findViewById<View>(R.id.tv_my_team).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is MyTeamFragment })
        assertTrue(AppTest.waitUntil { texts(AppTest.top(activity)!!.view).contains("主题 : 看电影") })
    }

    @Test
    fun aOneOnOneTeamOpensItsDetail() {
        val activity = AppTest.signedInMain()
        val page = AppTest.open(activity, "liudao://mine/team")
        assertTrue(AppTest.waitUntil { texts(page.view).contains("主题 : 看电影") })
        val list = page.view!!.findViewById<RecyclerView>(R.id.rv_team_list)
        list.getChildAt(0).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is TeamP2PDetailFragment })
    }

    @Test
    fun theInviteeAcceptsTheInvite() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://team/p2p/detail", "team_id" to "p1")
        assertTrue(AppTest.waitUntil { texts(page.view).contains("接受") })
        page.view!!.findViewById<View>(R.id.btn_menu_right).performClick()
        AppTest.idle(200)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        assertTrue(AppTest.waitUntil { p2p("p1")["team_status"].asInt == 201 })
    }

    @Test
    fun aComplaintReportsThePartner() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://team/complaint", "team_id" to "p1", "business_type" to 2)
        val reasons = page.view!!.findViewById<RecyclerView>(R.id.rv_complaint_reason)
        assertTrue(AppTest.waitUntil { reasons.childCount > 0 })
        reasons.getChildAt(1).performClick()
        page.view!!.findViewById<EditText>(R.id.et_complaint_desc).setText("没有赴约")
        page.view!!.findViewById<View>(R.id.tv_right_title).performClick()
        assertTrue(AppTest.waitUntil { p2p("p1").has("report") })
        assertEquals("对方是骗子", p2p("p1")["report"].asJsonObject["reason"].asString)
    }
}
