/*
 * Drives team publishing and 1-on-1 invites through the real fragments against the stub server,
 * and checks both the screens and the stored records. The companion's openForm reaches the publish
 * form from the Discover tab. Its pickCityAndTheme fills the two fields every submission needs and
 * returns to the same form, and the other tests reuse both. Results are read from the stub store's
 * "teams" and "p2p_teams" lists, counted before a submit that should be refused. Two tests steer
 * the form with raw input: one drags the picker wheels with touch events, and one swaps the
 * default time zone so that the clock appears to move between filling the form and sending it.
 */
package com.garlavo.liudao.ui.team

import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.nim.TeamP2PPubAttachment
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.discover
import com.garlavo.liudao.ui.team.p2p.TeamP2PDetailFragment
import com.garlavo.liudao.AppTest.texts
import com.garlavo.liudao.ui.dynamic.DynamicPublishTest.Companion.tap
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.rows
import com.google.gson.JsonObject
import com.renvafen.fragmentation.BaseFragment
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.renvafen.pickerview.lib.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * H4: publishing a team from the Discover tab's publish menu, with its city and theme, and the rules of its form.
 * H10: inviting a user to a 1-on-1 team (liudao://team/p2p/publish, as the user home's and chat's team buttons open it).
 */
@RunWith(RobolectricTestRunner::class)
class TeamPublishTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Runs once before the class; the shared helpers below also assume the server is up
            // when another test class calls them.
            AppTest.startServer()
        }

        fun openForm(activity: MainActivity): TeamPublishFragment {
            // The publish button opens a menu dialog rather than a page, so its team item is
            // clicked on ShadowDialog's latest dialog.
            discover(activity).find<View>(R.id.ib_discover_publish).performClick()
            AppTest.idle()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_team_publish).performClick()
            // The waits are needed because the fragment is pushed asynchronously; the cast after
            // them fails if some other page ends on top.
            assertTrue(AppTest.waitUntil { AppTest.top(activity) is TeamPublishFragment })
            return AppTest.top(activity) as TeamPublishFragment
        }

        /** Picks the first city of the city picker and the second theme of the first group on the theme page. */
        fun pickCityAndTheme(activity: MainActivity, form: BaseFragment) {
            form.find<View>(R.id.ll_select_city).performClick()
            // The dialog counts as ready only when it is showing and its confirm label has been
            // laid out, so the tap below finds the button.
            assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && "确定" in texts(it.window!!.decorView) } == true })
            // Confirming without scrolling keeps the wheels' starting position, which the publish
            // test expects to be 北京.
            tap(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
            form.find<View>(R.id.ll_select_theme).performClick()
            assertTrue(AppTest.waitUntil { AppTest.top(activity) is TeamThemeFragment })
            val themes = AppTest.top(activity)!!.find<RecyclerView>(R.id.rv_team_theme)
            // rows() lays the list out at phone size so its group rows exist, and the wait lasts
            // until the themes have loaded.
            assertTrue(AppTest.waitUntil { rows(themes).childCount > 0 })
            // Picks index 1 inside the first group's nested menu; the publish test expects this to
            // be 咖啡.
            rows(themes.getChildAt(0).findViewById<RecyclerView>(R.id.rv_theme_menu)).getChildAt(1).performClick()
            // Compares by identity, so the check passes only when the theme page pops back to this
            // exact form and not to a new copy.
            assertTrue(AppTest.waitUntil { AppTest.top(activity) === form })
        }
    }

    @Test
    fun aTeamPublishedFromTheDiscoverMenuIsStored() {
        val activity = AppTest.signedInMain()
        val form = openForm(activity)
        pickCityAndTheme(activity, form)
        assertEquals(listOf("北京", "咖啡"), listOf(R.id.tv_select_city, R.id.tv_select_theme).map { form.find<TextView>(it).text.toString() })
        form.find<EditText>(R.id.et_team_remark).setText("H4 周五下班喝咖啡")
        // A single click on the hide toggle; the stored hide_opposite checked below is expected to
        // be 1.
        form.find<View>(R.id.fl_team_hide).performClick()
        // The wheel's position is set directly instead of being scrolled, together with one press
        // of the hours plus button.
        form.find<WheelView>(R.id.wv_date).currentItem = 1
        form.find<View>(R.id.iv_hours_plus).performClick()
        assertTrue(form.find<View>(R.id.btn_submit).isEnabled)
        form.find<View>(R.id.btn_submit).performClick()
        val teams = StubServer.get().store.list("teams")
        // The new team's id is not known in advance, so the record is found in the live list by
        // its unique remark.
        assertTrue(AppTest.waitUntil { teams.any { (it as JsonObject)["remark"].asString == "H4 周五下班喝咖啡" } })
        val team = teams.map { it as JsonObject }.first { it["remark"].asString == "H4 周五下班喝咖啡" }
        // Each expected value lines up by position with the field name below it; user_id is the
        // default signed-in user.
        assertEquals(listOf("110100", "2", "3", "1", "1", "10001"),
                listOf("city_id", "theme_id", "time_block", "valid_hours", "hide_opposite", "user_id").map { team[it].asString })
        assertTrue(AppTest.waitUntil { AppTest.top(activity) !is TeamPublishFragment })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "发布成功" })
    }

    /**
     * User one invites user two, at a time picked, with the least gift user two's settings ask (its order stays
     * unpaid); user two accepts the invite from its card in the chat with user one; user one sees it accepted.
     */
    @Test
    fun aOneOnOneInviteIsAcceptedByTheInvitee() {
        val activity = AppTest.signedInMain()
        // Opening the route directly passes the invitee and the extras the profile and chat
        // buttons would normally pass.
        val form = AppTest.open(activity, "liudao://team/p2p/publish", "enter_type" to 1, "user_id" to "10002", "user_sex" to 1,
                "reply_status" to 0, "im_status" to 0)
        // Waits for the invitee's name to load before anything is picked, so the later steps don't
        // run on a half-loaded form.
        assertTrue(AppTest.waitUntil { form.find<TextView>(R.id.tv_invitee_name).text.toString() == "用户二" })
        form.find<View>(R.id.ll_select_date).performClick()
        // The date dialog is not waited for by content, so a fixed idle lets it appear before its
        // wheel is set.
        AppTest.idle(200)
        // Day index 2 is chosen on the wheel, then the dialog's own confirm button applies it.
        ShadowDialog.getLatestDialog().apply { findViewById<WheelView>(R.id.wv_day).currentItem = 2 }
                .findViewById<View>(R.id.tv_dialog_confirm).performClick()
        pickCityAndTheme(activity, form)
        form.find<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is TeamP2PDetailFragment })
        // The invite is taken as the last entry, so nothing else may append to "p2p_teams" between
        // the submit and this read.
        val invite = StubServer.get().store.list("p2p_teams").last() as JsonObject
        assertEquals(listOf("10001", "10002", "101", "3", "咖啡", "北京"),
                listOf("invitor", "invitee", "team_status", "gift_num", "theme", "city_name").map { invite[it].asString })
        // The invite's gift creates an order, and here it is still unpaid.
        assertFalse(StubServer.get().store.order(invite["order_no"].asString)["paid"].asBoolean)

        val chat = AppTest.open(AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2), "liudao://chat", "session_id" to "10001")
        val lv = chat.find<ListView>(R.id.lv_chat_message)
        // The index is recomputed on every call because the chat list keeps filling, and it gives
        // -1 until the invite card arrives.
        val card = { (0 until lv.adapter.count).indexOfFirst { (lv.adapter.getItem(it) as IMMessage).attachment is TeamP2PPubAttachment } }
        assertTrue(AppTest.waitUntil { card() >= 0 })
        // The row is built directly from the adapter, so its text and buttons can be used even if
        // the ListView never laid it out.
        val row = lv.adapter.getView(card(), null, lv)
        assertTrue(texts(row).contains("用户一邀请你咖啡"))
        row.findViewById<View>(R.id.btn_menu_right).performClick()
        // Polls the stored invite object, which the accept request updates in place.
        assertTrue(AppTest.waitUntil { invite["team_status"].asInt == 202 })

        // User one, the inviter, opens the detail by the stored p2p_id to see the new status.
        val detail = AppTest.open(AppTest.signedInMain(), "liudao://team/p2p/detail", "team_id" to invite["p2p_id"].asString)
        assertTrue(AppTest.waitUntil { TeamJobsTest.status(detail) == "已接受邀请" })
    }

    @Test
    fun aUserWhoTakesNoInvitesCannotBeInvited() {
        // User 10003's acceptance setting is switched off in the store before the form is opened,
        // so the refusal comes from the server's data.
        StubServer.get().store.user(10003)!!.addProperty("team_p2p_accept", 0)
        val activity = AppTest.signedInMain()
        val form = AppTest.open(activity, "liudao://team/p2p/publish", "user_id" to "10003")
        pickCityAndTheme(activity, form)
        // The count taken before the submit lets the last assertion prove that no invite was
        // stored.
        val invites = StubServer.get().store.list("p2p_teams").size()
        form.find<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "对方暂不接受组队邀请" })
        assertEquals(invites, StubServer.get().store.list("p2p_teams").size())
    }

    /**
     * Collects every WheelView under v, depth-first in child order, so that the province wheel is
     * reached before the city wheel inside the dialog.
     */
    private fun wheels(v: View): List<WheelView> =
            if (v is WheelView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { wheels(g.getChildAt(it)) } } ?: emptyList()

    /** The city wheel follows the province wheel: 广东省's last city, 深圳, is the one picked. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCityOfTheProvinceScrolledToIsPicked() {
        val form = AppTest.open(AppTest.signedInMain(), "liudao://team/publish")
        form.find<View>(R.id.ll_select_city).performClick()
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && "确定" in texts(it.window!!.decorView) } == true })
        val decor = ShadowDialog.getLatestDialog().window!!.decorView
        // each wheel dragged up as far as it goes and held still before the finger lifts: the last province, then its last city
        for (wheel in wheels(decor)) {
            // One down time is shared by all four events of a gesture, and each event's time is
            // offset from it by its own delay.
            val t = SystemClock.uptimeMillis()
            for ((at, action, y) in listOf(Triple(0L, MotionEvent.ACTION_DOWN, 5000f), Triple(20L, MotionEvent.ACTION_MOVE, 0f),
                    Triple(500L, MotionEvent.ACTION_MOVE, 0f), Triple(600L, MotionEvent.ACTION_UP, 0f))) {
                // The x position is fixed at 10; only y changes, going from 5000 down to 0 and
                // then staying there.
                wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, 10f, y, 0))
            }
            // Lets the wheel settle and the city wheel reload for the new province before the next
            // wheel is dragged.
            AppTest.idle(300)
        }
        tap(decor, "确定")
        assertEquals("深圳", form.find<TextView>(R.id.tv_select_city).text.toString())
    }

    @Test
    fun submitWaitsForCityAndThemeAndTheExpiryStopsAtADay() {
        val activity = AppTest.signedInMain()
        val form = AppTest.open(activity, "liudao://team/publish") as TeamPublishFragment
        // The submit button follows the city label's text, so clearing it disables the button even
        // though a default city had been filled.
        form.find<TextView>(R.id.tv_select_city).text = ""
        assertFalse(form.find<View>(R.id.btn_submit).isEnabled)
        pickCityAndTheme(activity, form)
        assertTrue(form.find<View>(R.id.btn_submit).isEnabled)
        // a slot from tomorrow on: the expiry may reach 24 hours, no more
        form.find<WheelView>(R.id.wv_date).currentItem = 2
        // Thirty presses go past the cap, so the reading of 24 shows that the count stops there
        // instead of wrapping.
        repeat(30) { form.find<View>(R.id.iv_hours_plus).performClick() }
        assertEquals("24", form.find<TextView>(R.id.tv_expire_hours).text.toString())
        // One minus press from the cap gives 23, which shows the cap is an ordinary value and not
        // a locked state.
        form.find<View>(R.id.iv_hours_minus).performClick()
        assertEquals("23", form.find<TextView>(R.id.tv_expire_hours).text.toString())
    }

    /** An expiry set in the morning does not keep the morning open: by the afternoon it is refused. */
    @Test
    fun aMorningSlotIsRefusedOnceTheMorningHasPassed() {
        // a zone whose clock now shows the given hour
        val atHour = { hour: Int ->
            val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
            SimpleTimeZone(((hour - utc + 35) % 24 - 11) * 3600000, "H$hour")
        }
        // The process default time zone is kept so that the finally block can restore it for the
        // tests that run after this one.
        val zone = TimeZone.getDefault()
        try {
            // atHour gives an offset that makes local time show that hour: with UTC at 10,
            // (7-10+35)%24-11 = -3 hours, so 7 o'clock; the +35 keeps the % operand positive, and
            // the -11 keeps offsets within -11 to +12.
            TimeZone.setDefault(atHour(7))
            val activity = AppTest.signedInMain()
            val form = AppTest.open(activity, "liudao://team/publish") as TeamPublishFragment
            pickCityAndTheme(activity, form)
            // Period index 0 is the morning slot, the one the refusal below concerns.
            form.find<WheelView>(R.id.wv_period).currentItem = 0
            repeat(4) { form.find<View>(R.id.iv_hours_plus).performClick() }
            // The clock moves to 13 only after the form is filled, so the check that refuses the
            // slot must run at submit time.
            TimeZone.setDefault(atHour(13))
            val teams = StubServer.get().store.list("teams").size()
            form.find<View>(R.id.btn_submit).performClick()
            // The refusal shows as a toast, and the count check below confirms that nothing
            // reached the server's "teams" list.
            assertTrue(AppTest.waitUntil { AppTest.toast() == "请选择有效的组队时间" })
            assertEquals(teams, StubServer.get().store.list("teams").size())
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
