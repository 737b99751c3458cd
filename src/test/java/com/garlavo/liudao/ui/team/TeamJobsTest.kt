package com.garlavo.liudao.ui.team

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.ui.chat.ChatHomeFragment
import com.garlavo.liudao.ui.main.MainFragment
import com.garlavo.liudao.AppTest.texts
import com.garlavo.liudao.ui.team.p2p.TeamP2PDetailFragment
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** H1, H2, H5-H9: the team list, team detail, my teams and the 1-on-1 team list, detail with accepting an invite, complaint, photo proof. */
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
        // Only the publisher sees who signed up.
        assertTrue(!texts(page.view).contains("一起吃火锅"))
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

    @Test
    fun theDiscoverTabListsTheTeams() {
        val main = AppTest.top(AppTest.signedInMain()) as MainFragment
        main.view!!.findViewById<View>(R.id.btn_container_discover).performClick()
        AppTest.idle(300)
        main.view!!.findViewById<android.support.v4.view.ViewPager>(R.id.vp_discover).currentItem = 2
        assertTrue(AppTest.waitUntil { texts(main.view).contains("周末火锅") })
    }

    @Test
    fun aMeetingPhotoIsReportedAndSentIntoTheChat() {
        val activity = AppTest.signedInMain()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = AppTest.open(activity, "liudao://team/p2p/take", "enter_type" to 1, "user_id" to "10002", "team_id" to "p1")
        page.view!!.findViewById<View>(R.id.btn_menu_right).performClick()
        AppTest.idle(200)
        // the camera is the device's: the capture screen answers with the photo it took
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GLCaptureActivity::class.java.name, capture.intent.component!!.className)
        val photo = java.io.File(activity.cacheDir, "meeting.jpg").apply { writeBytes(ByteArray(64)) }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("output_path", photo.path))
        assertTrue(AppTest.waitUntil { p2p("p1")["photo_by"]?.asString == "10001" })
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is ChatHomeFragment })
        val msgs = NIMClient.getService(MsgService::class.java)
        val recent = msgs.queryRecentContactsBlock().first { it.contactId == "10002" }
        val sent = msgs.queryMessageListByUuidBlock(listOf(recent.recentMessageId))[0]
        assertEquals(MsgTypeEnum.image, sent.msgType)
        assertEquals(true, sent.remoteExtension["is_photograph"])
    }
}
