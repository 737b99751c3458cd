package com.garlavo.liudao.ui.dynamic

import android.support.v4.view.ViewPager
import com.garlavo.liudao.AppTest.texts
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.breaks.BreakHomeFragment
import com.garlavo.liudao.ui.chat.ChatMapFragment
import com.garlavo.liudao.ui.home.DiscoverFragment
import com.garlavo.liudao.ui.home.MsgFragment
import com.garlavo.liudao.ui.main.MainFragment
import com.garlavo.liudao.ui.message.dynamic.DynamicMsgFragment
import com.garlavo.liudao.ui.person.Own
import com.garlavo.liudao.ui.sand.home.UserHomeFragment
import com.garlavo.liudao.ui.team.TeamHomeFragment
import com.garlavo.liudao.stubserver.StubServer
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import com.garlavo.liudao.stubserver.StubServer.json

/** F1-F5, F9-F13, J4's like: the Discover tab, the dynamics feed, a dynamic's detail and comments, a comment's replies, a topic's feed, my and a user's dynamics, reports, sharing, the map. */
@RunWith(RobolectricTestRunner::class)
class DynamicJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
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

        /** Comment [id] under dynamic 2001 (made once per id): a reply when [parent] is given. */
        fun comment(id: String, writer: String, parent: String = "", privacy: Int = 0) {
            val comments = StubServer.get().store.seed.getAsJsonArray("comments")
            if (comments.none { (it as JsonObject)["id"].asString == id }) comments.add(json("id", id, "bubble_id", "2001",
                    "user_id", writer, "content", if (parent == "") "占位楼主评论$id" else "占位楼中回复$id", "level", if (parent == "") 1 else 2,
                    "comment_id", parent, "privacy_type", privacy, "privacy_message", 0))
        }

        /** Comment [id] by 10002 with a reply by each of [writers]. */
        fun thread(id: String, writers: List<String> = List(6) { "10003" }) {
            comment(id, "10002")
            writers.forEachIndexed { i, w -> comment("$id${i + 1}", w, id) }
        }

        /** The list laid out tall enough for all its rows (the placeholder layouts share the height among many views). */
        fun tall(rv: RecyclerView): RecyclerView {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 20000)
            return rv
        }

        fun reply(dialogText: String) {
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.et_comment_content).setText(dialogText)
            dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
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
        assertTrue(AppTest.waitUntil { "占位冒泡二" in texts(discover.view) })
    }

    /** J4: the like reaches the writer, user two, as a notice of 互动 on the message tab, which opens the interactions. */
    @Test
    fun likingAUsersDynamicTellsTheWriter() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://mine/dynamic", "user_id" to "10002", "user_sex" to 1)
        firstRow(page.view!!, R.id.rv_dynamic_list).findViewById<View>(R.id.tv_dynamic_like).performClick()
        assertTrue(AppTest.waitUntil { store("bubbles").first { it["bubble_id"].asString == "2001" }["praisers"].toString().contains("10001") })

        val two = AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2)
        val tabs = AppTest.top(two) as MainFragment
        tabs.view!!.findViewById<View>(R.id.btn_container_msg).performClick()
        val msg = tabs.childFragmentManager.fragments.first { it is MsgFragment }
        assertTrue(AppTest.waitUntil { msg.view != null })
        val list = msg.view!!.findViewById<RecyclerView>(R.id.rv_session_list)
        var row: View? = null
        assertTrue(AppTest.waitUntil { row = AppTest.rowWith(list, "互动"); row != null })
        row!!.performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(two) is DynamicMsgFragment })
        assertTrue(AppTest.waitUntil { texts(AppTest.top(two)!!.view).containsAll(listOf("用户一", "赞了你的冒泡")) })
    }

    @Test
    fun myDynamicsShowOnlyMineAndAUsersShowTheirs() {
        val activity = AppTest.signedInMain()
        val mine = AppTest.open(activity, "liudao://mine/dynamic")
        assertTrue(AppTest.waitUntil { "占位冒泡二" in texts(mine.view) })
        assertTrue("占位冒泡一" !in texts(mine.view))
        // his, from the entry of his home that his newest dynamics show in
        val home = AppTest.open(activity, "liudao://user/home", "user_id" to "10002")
        assertTrue(AppTest.waitUntil { home.view!!.findViewById<View>(R.id.ll_user_dynamic).visibility == View.VISIBLE })
        home.view!!.findViewById<View>(R.id.ll_user_dynamic).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is MyDynamicFragment })
        val his = AppTest.top(activity)!!
        assertTrue(AppTest.waitUntil { "占位冒泡一" in texts(his.view) })
        assertTrue("他的冒泡" in texts(his.view))
        // the writer's year of birth, job and city
        assertTrue(texts(firstRow(his.view!!, R.id.rv_dynamic_list)).containsAll(listOf("1994", " · 产品经理", "北京 · ")))
    }

    /** The feed's filter: once 男 is saved, the dynamics of women leave the list (not her own); a Cancel after it restores 男. */
    @Test
    fun theFeedFilterKeepsTheDynamicsOfTheChosenSex() {
        val activity = AppTest.signedInMain()
        val discover = discover(activity)
        assertTrue(AppTest.waitUntil { "占位冒泡二" in texts(discover.view) })
        discover.view!!.findViewById<View>(R.id.ll_dynamic_choice).performClick()
        AppTest.idle()
        activity.findViewById<View>(R.id.fl_choice_male).performClick()
        activity.findViewById<View>(R.id.btn_save).performClick()
        assertTrue(AppTest.waitUntil { "占位冒泡二" !in texts(discover.view) })
        assertTrue("占位冒泡一" in texts(discover.view))
        discover.view!!.findViewById<View>(R.id.ll_dynamic_choice).performClick()
        AppTest.idle()
        activity.findViewById<View>(R.id.fl_choice_female).performClick()
        activity.findViewById<View>(R.id.view_dialog_cancel).performClick()
        assertTrue(activity.findViewById<View>(R.id.fl_choice_male).isSelected)
        val mine = AppTest.open(activity, "liudao://mine/dynamic")
        assertTrue(AppTest.waitUntil { "占位冒泡二" in texts(mine.view) })
    }

    /** A travel post, offered once the located city is not the user's: its row shows where from and where to. */
    @Test
    fun aTravelPostShowsWhereFromAndTo() {
        AppTest.signIn()
        UserPrefs.instance.setUserCity("上海市")
        UserPrefs.instance.setUserCityId("310100")
        UserPrefs.instance.dynamicTravelStartTime = 0
        // what the home's location fix sets
        LiuDaoApplication.instance.cityName = "北京市"
        LiuDaoApplication.instance.cityId = "110100"
        val activity = AppTest.startMain()
        discover(activity)
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_to_city)?.text?.toString() == "来到北京啦" })
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_publish_content).setText("占位旅行")
        dialog.findViewById<View>(R.id.btn_dialog_positive).performClick()
        assertTrue(AppTest.waitUntil { store("bubbles").any { it["text"].asString == "占位旅行" } })
        val mine = AppTest.open(activity, "liudao://mine/dynamic")
        val row = firstRow(mine.view!!, R.id.rv_dynamic_list)
        assertEquals(listOf("上海", "北京"), listOf(R.id.tv_from_city, R.id.tv_to_city).map { row.findViewById<TextView>(it).text.toString() })
        // published, the app takes the located city as the user's (a second later)
        assertTrue(AppTest.waitUntil { UserPrefs.instance.userCityId == "110100" })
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
    fun reportSendsTheReasonAndBlocksWhenAsked() {
        val page = AppTest.open(AppTest.signedInMain(), "liudao://complaint", "business_type" to 2, "business_id" to "2001",
                "user_id" to "10002", "user_sex" to 1)
        firstRow(page.view!!, R.id.rv_complaint_reason).performClick()
        page.view!!.findViewById<EditText>(R.id.et_complaint_desc).setText("占位举报说明")
        page.view!!.findViewById<View>(R.id.fl_add_blacklist).performClick()
        page.view!!.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { store("reports").any { it["business_id"].asString == "2001" && it["description"].asString == "占位举报说明" } })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "提交成功，感谢您的参与" })
        // 同时拉黑: the reported user is blocked, in the IM service too
        assertTrue(NIMSDK.getFriendService().isInBlackList("10002"))
    }

    @Test
    fun aDynamicsLocationOpensTheMap() {
        val activity = AppTest.signedInMain()
        val page = AppTest.open(activity, "liudao://mine/dynamic", "user_id" to "10002", "user_sex" to 1)
        firstRow(page.view!!, R.id.rv_dynamic_list).findViewById<View>(R.id.tv_dynamic_location).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is ChatMapFragment })
    }

    @Test
    fun moreRepliesOpensTheThreadWhereAReplyReachesTheServer() {
        thread("3901")
        val activity = AppTest.signedInMain()
        val detail = AppTest.open(activity, "liudao://dynamic/detail", "dynamic_id" to "2001")
        val comments = detail.view!!.findViewById<RecyclerView>(R.id.rv_comment_list)
        assertTrue(AppTest.waitUntil { "共6条回复 >" in texts(tall(comments)) })
        fun find(v: View): View? = if (v is TextView && v.text.toString() == "共6条回复 >") v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(comments)!!.performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is CommentDetailFragment })
        val page = AppTest.top(activity)!!
        assertTrue(AppTest.waitUntil { "全部回复 (6)" in texts(page.view) && "占位楼主评论3901" in texts(page.view) })
        page.view!!.findViewById<View>(R.id.fl_publish_reply).performClick()
        reply("占位楼中新回复")
        assertTrue(AppTest.waitUntil { store("comments").any { it["content"].asString == "占位楼中新回复" && it["comment_id"].asString == "3901" && it["user_id"].asString == "10001" } })
        assertTrue(AppTest.waitUntil { texts(tall(page.view!!.findViewById(R.id.rv_reply_list))).any { it.endsWith("占位楼中新回复") } })
    }

    @Test
    fun aTopicTagOpensThatTopicsFeed() {
        val activity = AppTest.signedInMain()
        val page = AppTest.open(activity, "liudao://mine/dynamic", "user_id" to "10002", "user_sex" to 1)
        firstRow(page.view!!, R.id.rv_dynamic_list).findViewById<ViewGroup>(R.id.fl_dynamic_topic).getChildAt(0).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is TopicDynamicFragment })
        val topic = AppTest.top(activity)!!
        assertTrue(AppTest.waitUntil { "占位冒泡一" in texts(topic.view) })
        assertTrue("周末去哪儿" in texts(topic.view) && "占位冒泡二" !in texts(topic.view))
        val bar = topic.view!!.findViewById<ViewGroup>(R.id.title_bar)
        fun publish(v: View): View? = if (v is android.widget.ImageView && v.isShown && v.hasOnClickListeners()) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { publish(g.getChildAt(it)) } }
        publish(bar)!!.performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is com.garlavo.liudao.ui.dynamic.publish.DynamicPublishFragment })
    }

    @Test
    fun aThreadTakesNoReplyToOnesOwnRowNorToOthersRowsFromWhoWroteNeither() {
        thread("3902", listOf("10003", "10001"))
        val page = AppTest.open(AppTest.signedInMain(), "liudao://comment/detail", "comment_id" to "3902")
        val rows = page.view!!.findViewById<RecyclerView>(R.id.rv_reply_list)
        assertTrue(AppTest.waitUntil { tall(rows).childCount >= 2 })
        val shown = ShadowDialog.getShownDialogs().size
        rows.getChildAt(0).performClick()
        AppTest.idle()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        rows.getChildAt(1).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "无法回复自己的评论" })
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun aCommentersHomeOpensFromTheThreadUnlessTheCommentIsAnonymous() {
        comment("3903", "10002", privacy = 1)
        val activity = AppTest.signedInMain()
        val hidden = AppTest.open(activity, "liudao://comment/detail", "comment_id" to "3903")
        assertTrue(AppTest.waitUntil { "占位楼主评论3903" in texts(hidden.view) })
        hidden.view!!.findViewById<View>(R.id.iv_user_avatar).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "无法查看匿名用户的主页" })
        assertTrue(AppTest.top(activity) === hidden)
        thread("3901")
        val plain = AppTest.open(activity, "liudao://comment/detail", "comment_id" to "3901")
        assertTrue(AppTest.waitUntil { "占位楼主评论3901" in texts(plain.view) })
        plain.view!!.findViewById<View>(R.id.iv_user_avatar).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is UserHomeFragment })
    }

    @Test
    fun aMaleWithoutVipIsOfferedVipInsteadOfHavingHisReplySent() {
        thread("3901")
        val page = AppTest.open(Own.main(Own.account("sex" to 1, "is_vip" to 0)), "liudao://comment/detail", "comment_id" to "3901")
        assertTrue(AppTest.waitUntil { "占位楼主评论3901" in texts(page.view) })
        page.view!!.findViewById<View>(R.id.fl_publish_reply).performClick()
        reply("占位不该送达的回复")
        assertTrue(AppTest.waitUntil { "成为会员后才能评论" in texts(ShadowDialog.getLatestDialog().window!!.decorView) })
        AppTest.idle(300)
        assertTrue(store("comments").none { it["content"].asString == "占位不该送达的回复" })
    }

    @Test
    fun anOfficialAccountsReplyIsSentWithoutTheChecks() {
        thread("3901")
        val page = AppTest.open(Own.main(Own.account("sex" to 1, "is_vip" to 0, "is_official" to 1)), "liudao://comment/detail", "comment_id" to "3901")
        assertTrue(AppTest.waitUntil { "占位楼主评论3901" in texts(page.view) })
        page.view!!.findViewById<View>(R.id.fl_publish_reply).performClick()
        reply("占位官方回复")
        assertTrue(AppTest.waitUntil { store("comments").any { it["content"].asString == "占位官方回复" && it["comment_id"].asString == "3901" } })
    }

    @Test
    fun aMissingCommentShowsTheServersMessage() {
        AppTest.open(AppTest.signedInMain(), "liudao://comment/detail", "comment_id" to "39999")
        assertTrue(AppTest.waitUntil { AppTest.toast() == "评论不存在或已删除" })
    }

    @Test
    fun topicTagsStayPutWhileTheConfigTurnsTopicJumpsOff() {
        val display = StubServer.get().store.obj("config").getAsJsonObject("display")
        display.addProperty("topic_jump", 0)
        try {
            val activity = AppTest.signedInMain()
            val page = AppTest.open(activity, "liudao://mine/dynamic", "user_id" to "10002", "user_sex" to 1)
            firstRow(page.view!!, R.id.rv_dynamic_list).findViewById<ViewGroup>(R.id.fl_dynamic_topic).getChildAt(0).performClick()
            AppTest.idle(500)
            assertTrue(AppTest.top(activity) === page)
        } finally {
            display.addProperty("topic_jump", 1)
        }
    }
}
