package com.garlavo.liudao.ui.sand.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.stubserver.StubServer
import com.google.gson.JsonObject
import com.renvafen.fragmentation.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** D1-D8: another user's home page, reached by liudao://user/home as the list screens open it. */
@RunWith(RobolectricTestRunner::class)
class UserHomeTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        /**
         * The seed user's record in the server's store; the tests read it to see what the app's
         * requests changed.
         */
        fun user(id: Int): JsonObject = StubServer.get().store.user(id)

        /** The home page of userId, opened by the signed-in mobile, once its data shows. */
        fun home(userId: String, mobile: String = AppTest.USER1, password: String = AppTest.PASSWORD1): BaseFragment {
            // A fresh signed-in main screen is made on each call, and the page is opened by route
            // with user_id as the argument.
            val home = AppTest.open(AppTest.signedInMain(mobile, password), "liudao://user/home", "user_id" to userId)
            assertTrue(home is UserHomeFragment)
            // The name is filled only once the user's data has loaded.
            assertTrue(AppTest.waitUntil { home.find<TextView>(R.id.tv_user_name).text.isNotEmpty() })
            return home
        }

        /** The access the home holds once the server's answer is in (a cached one may come first). */
        fun access(home: BaseFragment, fresh: (com.garlavo.liudao.model.entity.UserAccessEntity) -> Boolean) =
                assertTrue(AppTest.waitUntil { (home as UserHomeFragment).viewModel.userHome.value?.access?.let(fresh) == true })

        /** Clicks the view showing text in the latest showing dialog that shows it. */
        fun clickInDialog(text: String) {
            // Looks in the dialog that dialogWith chose, so a banner dialog shown on top can't
            // hide the target.
            val view = dialogWith(text)?.let { findText(it.window!!.decorView, text) }
            // The failure message lists the latest dialog's texts, which may be a different dialog
            // from the one searched.
            assertTrue("dialog shows $text: " + dialogTexts(), view != null)
            view!!.performClick()
            // Gives the click's effects time to run before the caller goes on.
            AppTest.idle(300)
        }

        fun dialogShows(text: String) = dialogWith(text) != null

        /** Whether the activity's loading dialog (BaseActivity.showLoading) is up. */
        fun loading(page: android.support.v4.app.Fragment) =
                org.robolectric.util.ReflectionHelpers.getField<android.app.Dialog?>(page.activity, "loadingDialog")?.isShowing == true

        /** The latest showing dialog that shows text (the main screen's banner of users may come over it). */
        private fun dialogWith(text: String) =
                ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && findText(it.window!!.decorView, text) != null }


        /**
         * Joins the latest dialog's shown texts with " | ", for example "title | 确定 | ", for use
         * in assertion messages.
         */
        fun dialogTexts(): String {
            val out = StringBuilder()
            fun walk(v: View) {
                if (v is TextView && v.isShown) out.append(v.text).append(" | ")
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            ShadowDialog.getLatestDialog()?.window?.decorView?.let { walk(it) }
            return out.toString()
        }

        /** The shown text view that reads text, else the first that contains it (a dialog's title may name a button). */
        private fun findText(v: View, text: String): View? = findText(v, text, true) ?: findText(v, text, false)

        private fun findText(v: View, text: String, exact: Boolean): View? {
            // Hidden views are skipped, so text in a gone part of a dialog never matches.
            if (v is TextView && v.isShown && (if (exact) v.text.toString() == text else v.text.toString().contains(text))) return v
            // Depth first; the first match in child order is returned.
            if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text, exact)?.let { return it }
            return null
        }
    }

    @Test
    fun d1HomePageShowsTheUser() {
        // Opened by the default USER1.
        val home = home("10002")
        assertEquals("用户二", home.find<TextView>(R.id.tv_user_name).text.toString())
        assertEquals(View.VISIBLE, home.find<View>(R.id.fl_bottom_menu).visibility)
    }

    @Test
    fun d2FreeUnlockOpensTheAlbum() {
        val home = home("10003")
        assertEquals(View.VISIBLE, home.find<View>(R.id.fl_album_lock).visibility)
        home.find<View>(R.id.btn_album_unlock).performClick()
        AppTest.idle(300)
        // On this page the free unlock is confirmed with a single 确定.
        clickInDialog("确定")
        // The unlock is recorded under the viewer's id 10001 in her unlocked map.
        assertTrue(AppTest.waitUntil { user(10003).getAsJsonObject("unlocked")?.getAsJsonArray("10001")?.toString()?.contains("album_1") == true })
        // The toast is read right after the unlock is recorded, with no wait of its own.
        assertEquals("解锁成功", AppTest.toast())
        // the page reloads, and its loading ends
        assertTrue(AppTest.waitUntil { !loading(home) })
        // a photo opens the viewer, its caption with her cup size (the seed's config shows it)
        val grid = home.find<android.support.v7.widget.RecyclerView>(R.id.rv_album_list)
        // The grid fills only after the page reloads.
        assertTrue(AppTest.waitUntil { grid.childCount > 0 })
        grid.getChildAt(0).performClick()
        val main = home.activity as com.garlavo.liudao.ui.MainActivity
        assertTrue(AppTest.waitUntil { AppTest.top(main) is com.garlavo.liudao.ui.album.AlbumViewFragment })
        // The viewer's caption text must contain "168A".
        assertTrue((AppTest.top(main) as com.garlavo.liudao.ui.album.AlbumViewFragment).userProfile!!.contains("168A"))
    }

    @Test
    fun d3ApplyingToExchangeWechatReachesTheOwner() {
        // Viewed as USER2, whose id 10002 is expected on the apply.
        val home = home("10003", AppTest.USER2, AppTest.PASSWORD2)
        home.find<View>(R.id.iv_view_wechat).performClick()
        AppTest.idle(300)
        clickInDialog("申请交换")
        assertTrue(AppTest.waitUntil { user(10003).getAsJsonArray("applies")?.any {
            it.asJsonObject["user_id"].asString == "10002" && it.asJsonObject["type"].asString == "wechat" } == true })
        assertTrue(AppTest.waitUntil { dialogShows("已申请交换微信") })
        // Checked once the confirmation dialog shows; the loading must already be down by then.
        assertFalse(loading(home))
    }

    @Test
    fun d5BlockAndUnblockFromTheMenu() {
        val home = home("10002")
        // The same menu icon first offers 拉黑 and then, once the block is in place, 解除拉黑.
        home.find<View>(R.id.iv_right_image3).performClick()
        AppTest.idle(300)
        clickInDialog("拉黑")
        assertTrue(AppTest.waitUntil { AppTest.toast() == "拉黑成功" })
        assertFalse(loading(home))
        // The blacklist holds the id as a number, so JsonPrimitive(10002) matches and a string
        // "10002" would not.
        assertTrue(user(10001).getAsJsonArray("blacklist").contains(com.google.gson.JsonPrimitive(10002)))
        // the server synced the block to the IM service, so the menu now offers to undo it
        home.find<View>(R.id.iv_right_image3).performClick()
        AppTest.idle(300)
        clickInDialog("解除拉黑")
        assertTrue(AppTest.waitUntil { AppTest.toast() == "解除成功" })
        assertFalse(user(10001).getAsJsonArray("blacklist").contains(com.google.gson.JsonPrimitive(10002)))
    }

    @Test
    fun d6ImpressionNeedsAChatFirst() {
        val home = home("10002")
        home.find<View>(R.id.iv_impression_edit).performClick()
        // Read without a wait, so the refusal is shown during the click.
        assertEquals("只有联系过他才能添加印象", AppTest.toast())
    }

    @Test
    fun d8AroundAlbumTipShowsOnceOnBack() {
        val home = home("10003")
        assertEquals(View.VISIBLE, home.find<View>(R.id.ll_around_album).visibility)
        // her paid show album is locked for him, at its price
        val shows = home.find<android.support.v7.widget.RecyclerView>(R.id.rv_around_album)
        // Waits for the first show row's lock label to be visible with its price text.
        assertTrue(AppTest.waitUntil { shows.getChildAt(0)?.findViewById<TextView>(R.id.tv_album_lock)?.let { it.isShown && it.text.toString() == "10金币解锁" } == true })
        home.find<View>(R.id.iv_title_back).performClick()
        AppTest.idle(300)
        assertTrue(dialogShows("她还上传了"))
        // The preference is set once the tip has shown, which is what keeps it from showing again.
        assertTrue(UserPrefs.instance!!.albumAroundViewTip)
    }

    @Test
    fun d4ChatButtonOfAVipManOpensTheChat() {
        val home = home("10003", AppTest.USER2, AppTest.PASSWORD2)
        // Waits for a fresh access whose im_status is 1 before the tap.
        access(home) { it.im_status == 1 }
        home.find<View>(R.id.iv_bottom_left).performClick()
        val main = home.activity as com.garlavo.liudao.ui.MainActivity
        assertTrue(AppTest.waitUntil { AppTest.top(main) is com.garlavo.liudao.ui.chat.ChatHomeFragment })
        // The chat opens on a session with 10003's id.
        assertEquals("10003", (AppTest.top(main) as com.garlavo.liudao.ui.chat.ChatHomeFragment).sessionId)
    }

    @Test
    fun d4OneKeyGreetingFromThePartnerInvite() {
        val home = home("10002")
        home.find<View>(R.id.iv_view_wechat).performClick()
        AppTest.idle(300)
        clickInDialog("试试一键同城招呼")
        assertTrue(AppTest.waitUntil { dialogShows("给附近的男士打招呼") })
        clickInDialog("给附近的男士打招呼")
        // The saved greeting must equal the first entry in the store's greets list.
        val greets = StubServer.get().store.list("greets")
        assertTrue(AppTest.waitUntil { user(10001).get("greet_content")?.asString == greets[0].asString })
        assertTrue(AppTest.waitUntil { dialogShows("设置成功") })
        assertFalse(loading(home))
    }

    /** The greeting dialog closed by back leaves no loading up. */
    @Test
    fun d4GreetingClosedByBackEndsTheLoading() {
        val home = home("10002")
        home.find<View>(R.id.iv_view_wechat).performClick()
        AppTest.idle(300)
        clickInDialog("试试一键同城招呼")
        assertTrue(AppTest.waitUntil { dialogShows("给附近的男士打招呼") })
        // Back is pressed on the greeting dialog itself, found by its text.
        dialogWith("给附近的男士打招呼")!!.onBackPressed()
        AppTest.idle(300)
        assertFalse(loading(home))
    }

    /** Her auth video is not public: its page says it shows once, a view (played, then paused) is reported, and opened again it is spent. */
    @Test
    fun d7AuthBadgeOpensTheVideo() {
        val home = home("10003")
        val auth = home.find<android.support.v7.widget.RecyclerView>(R.id.rv_user_auth)
        // At least two badges must be laid out; the second is the video badge.
        assertTrue(AppTest.waitUntil { auth.childCount >= 2 })
        val main = home.activity as com.garlavo.liudao.ui.MainActivity
        auth.getChildAt(1).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(main) is AuthedVideoFragment })
        val page = AppTest.top(main) as AuthedVideoFragment
        assertEquals(View.VISIBLE, page.find<View>(R.id.ll_view_help).visibility)
        // the host has no video decoder: the player is told the clip's length, as a decoder reads it from the served file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page.authVideo!!.url), ShadowMediaPlayer.MediaInfo(2000, 0))
        page.find<View>(R.id.iv_play_start).performClick()
        assertTrue(AppTest.waitUntil { com.renvafen.videoplayer.MediaManager.getInstance().mediaPlayer?.isPlaying == true })
        // The second tap pauses playback, and the view is reported then.
        page.find<View>(R.id.iv_play_start).performClick()
        // The report is one entry on the viewer's record with 10003 as media_ids and type 3.
        assertTrue(AppTest.waitUntil { user(10001).getAsJsonArray("viewed_media")?.contains(
                com.garlavo.liudao.stubserver.StubServer.json("media_ids", "10003", "type", 3)) == true })
        val again = AppTest.open(main, "liudao://user/home", "user_id" to "10003") as UserHomeFragment
        val badges = again.find<android.support.v7.widget.RecyclerView>(R.id.rv_user_auth)
        // Waits for the reloaded user's video_status to be 1 and for the badges to be laid out, so
        // the tap meets the new data.
        assertTrue(AppTest.waitUntil { again.viewModel.userHome.value?.user?.video_status == 1 && badges.childCount >= 2 })
        badges.getChildAt(1).performClick()
        // A new page must open; the check rules out finding the first page still on top.
        assertTrue(AppTest.waitUntil { AppTest.top(main).let { it is AuthedVideoFragment && it !== page } })
        assertEquals(View.VISIBLE, AppTest.top(main)!!.find<View>(R.id.ll_album_destroy).visibility)
    }
}
