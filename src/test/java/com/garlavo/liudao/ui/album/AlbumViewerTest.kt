package com.garlavo.liudao.ui.album

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AlbumPagerAdapter
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.home.MineFragment
import com.garlavo.liudao.ui.person.MyMemberFragment
import com.garlavo.liudao.ui.sand.home.UserHomeRulesTest.Companion.with
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.user
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * K1 my album (Mine tab), K4 the album viewer (from another user's album list) with its red-packet, burn-after-reading
 * and review rules, K5 the preview of picked media before upload.
 */
@RunWith(RobolectricTestRunner::class)
class AlbumViewerTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        private fun item(id: String, showType: Int, extra: String = "") =
                """{"album_id": "$id", "source_type": 1, "source_url": "", "thumb": "", "text": "占位$id", "width": 750, "height": 1000, "show_type": $showType$extra}"""

        /** User 10003's album list opened as the user home does, its first item tapped: the viewer on top. */
        fun viewer(main: MainActivity = AppTest.signedInMain()): AlbumViewFragment {
            val list = AppTest.open(main, "liudao://album/list", "user_id" to "10003", "album_type" to 1)
            val rv = list.find<RecyclerView>(R.id.rv_album_list)
            assertTrue(AppTest.waitUntil { rv.childCount > 0 && rv.getChildAt(0).findViewById<View>(R.id.iv_album_avatar) != null })
            rv.getChildAt(0).performClick()
            assertTrue(AppTest.waitUntil { AppTest.top(main) is AlbumViewFragment })
            AppTest.idle(500)
            return AppTest.top(main) as AlbumViewFragment
        }

        /** The visible page's action button (pay, view, see again), once it shows text. */
        fun action(viewer: AlbumViewFragment): TextView {
            var button: TextView? = null
            assertTrue(AppTest.waitUntil {
                button = viewer.albumAdapterPage()?.findViewById(R.id.tv_album_unlock)
                button?.isShown == true
            })
            return button!!
        }

        private fun AlbumViewFragment.albumAdapterPage(): View? {
            val pager = find<android.support.v4.view.ViewPager>(R.id.vp_album_view)
            return (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { it.findViewById<View>(R.id.tv_album_unlock) != null }
        }
    }

    @Test
    fun k4ViewerShowsTheTappedItemAndTakesALike() = with(10003, """{"albums": [${item("3301", 1)}, ${item("3302", 1)}]}""") {
        val viewer = viewer()
        assertEquals("1/2", viewer.find<TextView>(R.id.tv_title).text.toString())
        assertEquals("相册", viewer.find<TextView>(R.id.tv_album_name).text.toString())
        viewer.find<View>(R.id.tv_album_like).performClick()
        assertTrue(AppTest.waitUntil { user(10003).getAsJsonArray("albums")[0].asJsonObject.getAsJsonArray("praised_by")?.contains(JsonPrimitive("10001")) == true })
    }

    /** An unpaid red-packet photo shows locked and offers the payment of category 200 (the pay sheet with the server's order). */
    @Test
    fun redPacketPhotoAsksForPaymentAndStaysLocked() = with(10003, """{"albums": [${item("3311", 2, ", \"access\": 0, \"packet_price\": 10.0")}]}""") {
        val viewer = viewer()
        action(viewer).performClick()
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_pay_title)?.text?.toString() == "订单支付" })
        assertTrue(action(viewer).text.startsWith("发红包"))
    }

    /** A burn-after-reading photo is reported viewed once it shows, and is burnt when its time is up. */
    @Test
    fun burnAfterReadingIsReportedAndBurns() = with(10003, """{"albums": [${item("3321", 3, ", \"status\": 0")}]}""") {
        val viewer = viewer()
        val button = action(viewer)
        assertEquals("查看", button.text.toString())
        button.performClick()
        assertTrue(AppTest.waitUntil { user(10001).getAsJsonArray("viewed_media")?.any { it.asJsonObject.get("media_ids").asString == "3321" } == true })
        AppTest.idle(AlbumPagerAdapter.BURN_SECONDS * 1000L + 500)
        assertTrue(AppTest.waitUntil { action(viewer).text == "再看一次" })
    }

    /** Seeing a burnt photo again uses a review privilege; a man who is not VIP is sent to the VIP page instead. */
    @Test
    fun reviewUsesAPrivilegeOrAsksForVip() = with(10003, """{"albums": [${item("3331", 3, ", \"status\": 1")}]}""") {
        val used = { user(10001).getAsJsonObject("privilege_used")?.getAsJsonObject("review")?.get("cost")?.asInt ?: 0 }
        val before = used()
        action(viewer()).performClick()
        assertTrue(AppTest.waitUntil { used() == before + 1 })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "使用成功" })
        with(10002, """{"is_vip": 0}""") {
            val main = AppTest.signedInMain("13800000002", "placeholder2")
            action(viewer(main)).performClick()
            assertTrue(AppTest.waitUntil { AppTest.top(main) is MyMemberFragment })
        }
    }

    @Test
    fun k1MyAlbumFromMineTabListsMyItems() = with(10001, """{"albums": [${item("1101", 1)}, ${item("1102", 3)}]}""") {
        val main = AppTest.signedInMain()
        val shell = AppTest.top(main)!!
        shell.find<View>(R.id.btn_container_mine).performClick()
        assertTrue(AppTest.waitUntil { com.garlavo.liudao.LocalDataCache.userInfoEntity != null })
        shell.childFragmentManager.fragments.first { it is MineFragment }.find<View>(R.id.ll_my_album).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(main) is AlbumDefaultFragment })
        val mine = AppTest.top(main) as AlbumDefaultFragment
        val rv = mine.find<RecyclerView>(R.id.rv_album_list)
        assertTrue(AppTest.waitUntil { rv.childCount >= 2 && rv.getChildAt(1).findViewById<View>(R.id.tv_album_type) != null })
        assertEquals("阅后即焚", rv.getChildAt(1).findViewById<TextView>(R.id.tv_album_type).text.toString())
    }

    @Test
    fun k5PreviewTogglesBurnAfterReadingOnThePickedItem() {
        val picked = arrayListOf(AlbumAddEntity(), AlbumAddEntity())
        val preview = AppTest.open(AppTest.signedInMain(), "liudao://album/preview", "album_position" to 1, "album_list" to picked)
        assertEquals("2/2", preview.find<com.renvafen.widget.AppTitleBar>(R.id.title_bar).title.text.toString())
        val snap = preview.find<ImageView>(R.id.iv_album_snapchat)
        snap.performClick()
        assertTrue(snap.isSelected)
        assertEquals(3, picked[1].show_type)
    }
}
