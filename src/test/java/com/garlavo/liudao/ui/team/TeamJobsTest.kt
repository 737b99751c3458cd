/*
 * Robolectric tests for the team screens: they seed or copy records in StubServer's shared store,
 * open screens by route or from the Discover and Mine tabs, and check both the views and the
 * stored records. The companion helpers find records, copy a seeded 1-on-1 team under a fresh id,
 * reach a loaded list tab, scroll to a row, and walk the complaint and confirm dialogs. The store
 * lives as long as the server, which starts once for the class, so records a test adds or edits
 * remain for later tests; each test therefore works on its own copy id. Tests act as the default
 * signed-in user or as the second test user, depending on which side of the team they play.
 */
package com.garlavo.liudao.ui.team

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.AppTest.texts
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.chat.ChatHomeFragment
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.discover
import com.garlavo.liudao.ui.dynamic.DynamicPublishTest.Companion.pickMedia
import com.garlavo.liudao.ui.main.MainFragment
import com.garlavo.liudao.ui.team.p2p.TeamComplaintFragment
import com.garlavo.liudao.ui.team.p2p.TeamP2PDetailFragment
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.rows
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pickerview.lib.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * H1, H2, H5-H9, F12: the team list (its sign-up, tabs, filter and share card), team detail with its chosen member,
 * my teams and the 1-on-1 team list, detail with its actions (accept, refuse, withdraw, change of time), complaint
 * and report, photo proof, and the chat's banner of the 1-on-1 team under way.
 */
@RunWith(RobolectricTestRunner::class)
class TeamJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        /**
         * Returns the store's own record, not a copy, so tests can edit it in place; with
         * duplicate ids the first wins, and no match throws NoSuchElementException.
         */
        fun p2p(id: String): JsonObject =
                StubServer.get().store.list("p2p_teams").map { it.asJsonObject }.first { it["p2p_id"].asString == id }

        /** A copy of the seed's 1-on-1 team of user two's with user one (p1: pending, p2: accepted, its time past), as id. */
        fun copy(seed: String, id: String): String {
            // deepCopy leaves the seed untouched when the copy is edited, so several tests can
            // start from the same seed.
            StubServer.get().store.list("p2p_teams").add(p2p(seed).deepCopy().apply { addProperty("p2p_id", id) })
            return id
        }

        /** The list of the team page's tab (0 即将开始, 1 最新发布) on the Discover tab, once loaded. */
        fun teamList(activity: MainActivity, tab: Int): TeamListFragment {
            val discover = discover(activity)
            // Page 2 of Discover holds the team home; the idle lets its fragments attach before
            // they are searched.
            discover.find<ViewPager>(R.id.vp_discover).currentItem = 2
            AppTest.idle(300)
            val home = discover.childFragmentManager.fragments.first { it is TeamHomeFragment }
            home.find<ViewPager>(R.id.vp_team).currentItem = tab
            AppTest.idle(300)
            // Each tab's list is told apart by its team_type argument, which equals the tab index.
            val list = home.childFragmentManager.fragments.first { it is TeamListFragment && it.arguments!!.getInt("team_type") == tab } as TeamListFragment
            // Returns only once items have loaded, so callers can read ids at once.
            assertTrue(AppTest.waitUntil { list.viewModel.items.isNotEmpty() })
            return list
        }

        fun ids(list: TeamListFragment) = list.viewModel.items.map { it.team_id }

        /** The row of team id on the list, scrolled to. */
        fun row(list: TeamListFragment, id: String): View {
            val rv = list.find<RecyclerView>(R.id.rv_team_list)
            val position = ids(list).indexOf(id)
            // Scrolling first makes the RecyclerView bind the row, which
            // findViewHolderForAdapterPosition needs; an id not in the list gives position -1, and
            // the !! throws.
            rv.scrollToPosition(position)
            return rows(rv).findViewHolderForAdapterPosition(position)!!.itemView
        }

        fun status(page: BaseFragment) = page.find<TextView>(R.id.tv_team_status).text.toString()

        /** From the 1-on-1 team's detail, its left menu (reading menu) opens the complaint page, which files the reason at index with text and a photo. */
        fun complain(activity: MainActivity, id: String, menu: String, reason: Int, text: String) {
            AppTest.open(activity, "liudao://team/p2p/detail", "team_id" to id).let { detail ->
                assertTrue(AppTest.waitUntil { detail.find<TextView>(R.id.btn_menu_left).let { it.isShown && it.text.toString() == menu } })
                detail.find<View>(R.id.btn_menu_left).performClick()
            }
            assertTrue(AppTest.waitUntil { AppTest.top(activity) is TeamComplaintFragment })
            val page = AppTest.top(activity)!!
            val reasons = page.find<RecyclerView>(R.id.rv_complaint_reason)
            assertTrue(AppTest.waitUntil { reasons.childCount > 0 })
            // reason is a child index among the bound reason rows, counting from 0.
            reasons.getChildAt(reason).performClick()
            page.find<EditText>(R.id.et_complaint_desc).setText(text)
            pickMedia(activity, page.find(R.id.rv_select_photo), sheet = false)
            page.find<View>(R.id.tv_right_title).performClick()
            assertTrue(AppTest.waitUntil { p2p(id).has("report") })
            // The report's images value must be a key among the server's stored objects, which
            // shows the photo was uploaded before the report was filed.
            assertTrue(StubServer.get().objects.containsKey(p2p(id)["report"].asJsonObject["images"].asString))
        }

        /** Taps a button of the 1-on-1 detail once it shows, then the positive button of the dialog it opens. */
        fun confirm(page: BaseFragment, button: Int) {
            assertTrue(AppTest.waitUntil { page.find<View>(button).isShown })
            page.find<View>(button).performClick()
            // The idle lets the dialog open, so getLatestDialog returns it and not an older one.
            AppTest.idle(200)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        }
    }

    @Test
    fun teamDetailShowsTheTeam() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://team/detail", "team_id" to "t1")
        assertTrue(AppTest.waitUntil { texts(page.view).contains("周末火锅") })
        assertEquals(listOf("2026-12-20", "上午"), listOf(R.id.tv_team_date, R.id.tv_team_period).map { page.find<TextView>(it).text.toString() })
        // Only the publisher sees who signed up.
        assertTrue(!texts(page.view).contains("一起吃火锅"))
    }

    /** The publisher's detail of a done team shows the member chosen under 已入围. */
    @Test
    fun theTeamDetailShowsTheChosenMember() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://team/detail", "team_id" to "t3")
        // Passes only once the 已入围 (shortlisted) block is shown with exactly one member in it.
        assertTrue(AppTest.waitUntil { page.find<View>(R.id.ll_team_entered).isShown && page.find<RecyclerView>(R.id.rv_entered_user).adapter?.itemCount == 1 })
    }

    /** The chosen member's avatar under 已入围 opens that member's home, whoever signed up first. */
    @Test
    fun theChosenMembersAvatarOpensTheirHome() {
        val teams = StubServer.get().store.list("teams")
        val team = teams.map { it.asJsonObject }.first { it["team_id"].asString == "t3" }.deepCopy()
        team.addProperty("team_id", "t-entered")
        val chosen = team.getAsJsonArray("joins")[0]
        // The seed's first join is kept but placed second, behind a new join by 10003 with status
        // 0.
        team.add("joins", com.google.gson.JsonArray().apply {
            add(chosen.deepCopy().asJsonObject.apply { addProperty("join_id", "t-entered-10003"); addProperty("user_id", "10003"); addProperty("status", 0) })
            add(chosen)
        })
        teams.add(team)
        val activity = AppTest.signedInMain()
        val page = AppTest.open(activity, "liudao://team/detail", "team_id" to "t-entered") as TeamDetailFragment
        val entered = page.find<RecyclerView>(R.id.rv_entered_user)
        // Both joins load, yet only one avatar is listed as entered.
        assertTrue(AppTest.waitUntil { page.viewModel.items.size == 2 && rows(entered).childCount == 1 })
        entered.getChildAt(0).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is com.garlavo.liudao.ui.sand.home.UserHomeFragment })
        // The home opened is 10002's, from the second join, so the avatar follows the chosen
        // member and not the join order.
        assertEquals("10002", (AppTest.top(activity) as com.garlavo.liudao.ui.sand.home.UserHomeFragment).homeUserId)
    }

    /** H5: 我发起的 lists one's own teams, a done one among them. */
    @Test
    fun myTeamsListTheTeamsIPublished() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://mine/team")
        page.find<View>(R.id.btn_team_def).performClick()
        val pager = page.find<ViewPager>(R.id.vp_my_team)
        pager.currentItem = (0 until 2).first { pager.adapter!!.getPageTitle(it) == "我发起的" }
        AppTest.idle(300)
        val list = page.childFragmentManager.fragments.first { it is TeamListFragment && it.arguments!!.getInt("team_type") == 2 } as TeamListFragment
        assertTrue(AppTest.waitUntil { "t3" in ids(list) })
        assertTrue(list.viewModel.items.all { it.user_id == "10001" })
        // 组队成功 (team formed) is the row text expected for the done team t3.
        assertTrue(texts(rows(list.find<RecyclerView>(R.id.rv_team_list))).contains("组队成功"))
    }

    /** F12 from the team list: the share card names the publisher's city, year and job. */
    @Test
    fun aTeamsShareCardNamesThePublishersYearAndJob() {
        val activity = AppTest.signedInMain()
        row(teamList(activity, 0), "t1").findViewById<View>(R.id.iv_item_more).performClick()
        AppTest.idle(200)
        // 微信好友
        rows(ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_discover_menu)).getChildAt(1).performClick()
        AppTest.idle(200)
        // The share card is taken as the last child added to the activity's root layout.
        val card = activity.rootLayout.let { it.getChildAt(it.childCount - 1) }
        // City, year and job each sit in their own view, and the last two carry a ' · ' separator
        // in front.
        assertEquals(listOf("北京", " · 1994", " · 产品经理"), listOf(R.id.tv_user_city, R.id.tv_user_year, R.id.tv_user_job).map { card.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun myTeamsFromMineShowTheOneOnOneTeams() {
        val activity = AppTest.signedInMain()
        val main = AppTest.top(activity) as MainFragment
        main.view!!.findViewById<View>(R.id.btn_container_mine).performClick()
        AppTest.idle(300)
        // Index 3 is the Mine page among the main fragment's children once its tab is shown.
        val mine = main.childFragmentManager.fragments[3]
        mine.view!!.findViewById<View>(R.id.tv_my_team).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is MyTeamFragment })
        // The 1-on-1 team row shows its topic as 主题 : 看电影.
        assertTrue(AppTest.waitUntil { texts(AppTest.top(activity)!!.view).contains("主题 : 看电影") })
    }

    @Test
    fun aOneOnOneTeamOpensItsDetail() {
        val activity = AppTest.signedInMain()
        val page = AppTest.open(activity, "liudao://mine/team")
        assertTrue(AppTest.waitUntil { texts(page.view).contains("主题 : 看电影") })
        val list = page.view!!.findViewById<RecyclerView>(R.id.rv_team_list)
        // Clicks the first bound row, the 1-on-1 team awaited above.
        list.getChildAt(0).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is TeamP2PDetailFragment })
    }

    @Test
    fun theInviteeAcceptsTheInvite() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://team/p2p/detail", "team_id" to copy("p1", "p-accept"))
        // As the default user, the invitee, the right button accepts; the label becomes 已接受邀请 and
        // the stored team_status 202.
        confirm(page, R.id.btn_menu_right)
        assertTrue(AppTest.waitUntil { status(page) == "已接受邀请" })
        assertEquals(202, p2p("p-accept")["team_status"].asInt)
    }

    @Test
    fun theInviteeRefusesWithAReasonOffered() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://team/p2p/detail", "team_id" to copy("p1", "p-refuse"))
        assertTrue(AppTest.waitUntil { page.find<View>(R.id.btn_menu_left).isShown })
        page.find<View>(R.id.btn_menu_left).performClick()
        // The idle lets the refusal dialog show before it is taken.
        AppTest.idle(200)
        // the first of the reasons the detail offers is chosen
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        assertTrue(AppTest.waitUntil { status(page) == "已拒绝邀请" })
        // The stored refuse_text is the reason text that first choice carries.
        assertEquals("时间不合适", p2p("p-refuse")["refuse_text"].asString)
    }

    @Test
    fun theInviterWithdrawsAPendingInvite() {
        // The second test user, as inviter, withdraws with the left button, and the label becomes
        // 已取消 (cancelled).
        val page = AppTest.open(AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2), "liudao://team/p2p/detail",
                "team_id" to copy("p1", "p-cancel"))
        confirm(page, R.id.btn_menu_left)
        assertTrue(AppTest.waitUntil { status(page) == "已取消" })
    }

    /** The invitee asks for another time; the inviter agrees, which accepts the team at that time. */
    @Test
    fun aChangeOfTimeTheInviterAgreesToAcceptsTheTeam() {
        val id = copy("p1", "p-time")
        var page = AppTest.open(AppTest.signedInMain(), "liudao://team/p2p/detail", "team_id" to id)
        assertTrue(AppTest.waitUntil { page.find<View>(R.id.btn_menu_middle).isShown })
        page.find<View>(R.id.btn_menu_middle).performClick()
        AppTest.idle(200)
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<WheelView>(R.id.wv_day).currentItem = 2
        picker.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        assertTrue(AppTest.waitUntil { status(page) == "申请改期中" })
        // The same team is reopened as the second user, the inviter, whose right button agrees to
        // the change.
        page = AppTest.open(AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2), "liudao://team/p2p/detail", "team_id" to id)
        confirm(page, R.id.btn_menu_right)
        assertTrue(AppTest.waitUntil { status(page) == "已接受邀请" })
        val change = p2p(id)["change_time"].asString
        // The label is built from fixed positions of the stored change_time: characters 4–5 and
        // 6–7 joined by '-', then after a space 8–9 and 10 onward joined by ':', so the accepted
        // team shows the new time.
        assertEquals("时间 : ${change.substring(4, 6)}-${change.substring(6, 8)} ${change.substring(8, 10)}:${change.substring(10)}",
                page.find<TextView>(R.id.tv_team_date).text.toString())
    }

    /** H8: after the meeting the inviter keeps the gift, with the complaint that asks for; the team closes. */
    @Test
    fun theInviterKeepsTheGiftWithAComplaint() {
        val activity = AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2)
        val id = copy("p2", "p-gift")
        // For the inviter the left menu reads 不送出礼物 (keep the gift); reason row 1 is expected to
        // be stored as 对方是骗子.
        complain(activity, id, "不送出礼物", 1, "没有赴约")
        assertEquals("对方是骗子", p2p(id)["report"].asJsonObject["reason"].asString)
        // The detail refreshes to 已关闭 (closed) after the report.
        assertTrue(AppTest.waitUntil { AppTest.top(activity).let { it is TeamP2PDetailFragment && status(it) == "已关闭" } })
    }

    /** H8: a done 1-on-1 team offers 举报 until the report is filed. */
    @Test
    fun aDoneTeamIsReportedOnce() {
        val activity = AppTest.signedInMain()
        val id = copy("p2", "p-report")
        // done an hour ago: 举报 is offered for three days after the meeting
        p2p(id).apply {
            // These edits go straight into the stored copy and take effect when the detail loads.
            addProperty("team_status", 131)
            addProperty("team_status_desc", "已完成")
            addProperty("date_time_unix", System.currentTimeMillis() / 1000 - 3600)
        }
        complain(activity, id, "举报", 0, "爽约")
        // After filing, the detail still shows 已完成 but the left 举报 button is gone, so only one
        // report can be made.
        assertTrue(AppTest.waitUntil { AppTest.top(activity).let { it is TeamP2PDetailFragment && status(it) == "已完成" && !it.find<View>(R.id.btn_menu_left).isShown } })
    }

    /** The chat with a user shows the 1-on-1 team under way with them. */
    @Test
    fun theChatShowsTheTeamUnderWay() {
        // The action text set on the record is what the chat banner must show.
        p2p(copy("p1", "p-chat")).addProperty("team_status_action", "用户二邀请你去爬山")
        val chat = AppTest.open(AppTest.signedInMain(), "liudao://chat", "session_id" to "10002")
        assertTrue(AppTest.waitUntil { chat.find<View>(R.id.ll_team_info).isShown && chat.find<TextView>(R.id.tv_team_title).text.toString() == "用户二邀请你去爬山" })
    }

    @Test
    fun theDiscoverTabListsTheOpenTeamToSignUpFor() {
        val activity = AppTest.signedInMain()
        row(teamList(activity, 0), "t1").findViewById<View>(R.id.tv_team_join).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is TeamJoinFragment })
    }

    @Test
    fun theTabsPutTheSoonestAndTheNewestFirst() {
        val activity = AppTest.signedInMain()
        // Tab 1 orders by publication and tab 0 by start time, and t2 and t1 come in opposite
        // order on each.
        val newest = ids(teamList(activity, 1))
        assertTrue(newest.indexOf("t2") < newest.indexOf("t1"))
        val soonest = ids(teamList(activity, 0))
        assertTrue(soonest.indexOf("t1") < soonest.indexOf("t2"))
    }

    @Test
    fun theFilterShowsTheTeamsOfTheCityChosen() {
        val activity = AppTest.signedInMain()
        val list = teamList(activity, 1)
        list.parentFragment!!.find<View>(R.id.ll_team_choice).performClick()
        val provinces = activity.findViewById<RecyclerView>(R.id.rv_province_list)
        assertTrue(AppTest.waitUntil { rows(provinces).childCount > 2 })
        // Third province and first city; the choice is read back from the label's tag.
        provinces.getChildAt(2).performClick()
        rows(activity.findViewById<RecyclerView>(R.id.rv_city_list)).getChildAt(0).performClick()
        val label = (activity.findViewById<View>(R.id.btn_save).parent as View).findViewById<TextView>(R.id.tv_select_city)
        // The tag holds the saved choice, for comparison after the cancel.
        val city = label.tag
        activity.findViewById<View>(R.id.btn_save).performClick()
        // The list reloads to exactly t2, the one team in that city.
        assertTrue(AppTest.waitUntil { ids(list) == listOf("t2") })
        // a Cancel after the save restores the saved choice
        list.parentFragment!!.find<View>(R.id.ll_team_choice).performClick()
        activity.findViewById<View>(R.id.fl_choice_male).performClick()
        // A cancel after changing the gender must leave both the city tag and the gender option as
        // saved.
        activity.findViewById<View>(R.id.view_dialog_cancel).performClick()
        assertEquals(city, label.tag)
        assertFalse(activity.findViewById<View>(R.id.fl_choice_male).isSelected)
    }

    @Test
    fun aMeetingPhotoIsReportedAndSentIntoTheChat() {
        val activity = AppTest.signedInMain()
        // Camera and storage permissions are granted beforehand, so no permission request stands
        // between the click and the capture activity.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = AppTest.open(activity, "liudao://team/p2p/take", "enter_type" to 1, "user_id" to "10002", "team_id" to "p1")
        page.view!!.findViewById<View>(R.id.btn_menu_right).performClick()
        AppTest.idle(200)
        // the camera is the device's: the capture screen answers with the photo it took
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GLCaptureActivity::class.java.name, capture.intent.component!!.className)
        val photo = java.io.File(activity.cacheDir, "meeting.jpg").apply { writeBytes(ByteArray(64)) }
        // The result is fed back as the capture screen would send it, with the 64-byte file's path
        // under output_path.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("output_path", photo.path))
        // photo_by set to 10001 on p1 shows the server took the photo from the default user.
        assertTrue(AppTest.waitUntil { p2p("p1")["photo_by"]?.asString == "10001" })
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is ChatHomeFragment })
        val msgs = NIMClient.getService(MsgService::class.java)
        // The last message with contact 10002 is fetched by its id from the messaging SDK's local
        // store.
        val recent = msgs.queryRecentContactsBlock().first { it.contactId == "10002" }
        val sent = msgs.queryMessageListByUuidBlock(listOf(recent.recentMessageId))[0]
        assertEquals(MsgTypeEnum.image, sent.msgType)
        // It must be an image carrying is_photograph true in its remote extension.
        assertEquals(true, sent.remoteExtension["is_photograph"])
    }
}
