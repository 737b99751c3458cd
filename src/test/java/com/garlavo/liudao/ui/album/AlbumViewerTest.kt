/*
 * Drives the album screens against the stub server: my album from the Mine tab, another user's
 * album viewer, and the preview of picked media on the publish form. Each test seeds a user's
 * albums through `with` and the `item` JSON builder. It reaches a screen through the companion
 * helpers, which wait for every asynchronous step before returning. It then checks the result on
 * the stub server's records and object store rather than only in the UI. The helpers must run in
 * order on one MainActivity: `viewer` before `action`, `myAlbum` on a signed-in shell, and
 * `preview` before popping back to its form.
 */
package com.garlavo.liudao.ui.album

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AlbumPagerAdapter
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.home.MineFragment
import com.garlavo.liudao.ui.person.MyMemberFragment
import com.garlavo.liudao.ui.sand.home.UserHomeRulesTest.Companion.with
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.user
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.dynamic.DynamicPublishTest
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.renvafen.albums.preview.PreviewImageCache
import com.renvafen.albums.selector.bean.Album
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.widget.AppTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * K1 my album (Mine tab), K4 the album viewer (from another user's album list) with its red-packet, burn-after-reading
 * and review rules, K5 the preview of picked media before upload.
 */
@RunWith(RobolectricTestRunner::class)
class AlbumViewerTest {
    companion object {
        /**
         * The stub server is shared by all tests and started once through this static hook.
         */
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        /**
         * The extra text is pasted raw before the closing brace, so it must begin with a comma.
         * For example, item("3311", 2, ", \"access\": 0") ends in "show_type": 2, "access": 0}.
         */
        private fun item(id: String, showType: Int, extra: String = "") =
                """{"album_id": "$id", "source_type": 1, "source_url": "", "thumb": "", "text": "占位$id", "width": 750, "height": 1000, "show_type": $showType$extra}"""

        /** User 10003's album list opened as the user home does, its first item tapped: the viewer on top. */
        fun viewer(main: MainActivity = AppTest.signedInMain()): AlbumViewFragment {
            // The deep link opens user 10003's list with album_type 1, the same arguments the user
            // home passes, without going through the home page.
            val list = AppTest.open(main, "liudao://album/list", "user_id" to "10003", "album_type" to 1)
            val rv = list.find<RecyclerView>(R.id.rv_album_list)
            // Only an item row has iv_album_avatar, so this wait skips a list that shows just its
            // footer.
            assertTrue(AppTest.waitUntil { rv.childCount > 0 && rv.getChildAt(0).findViewById<View>(R.id.iv_album_avatar) != null })
            rv.getChildAt(0).performClick()
            assertTrue(AppTest.waitUntil { AppTest.top(main) is AlbumViewFragment })
            // The extra idle lets the pager build its pages, so the title counter and `action`
            // find them.
            AppTest.idle(500)
            return AppTest.top(main) as AlbumViewFragment
        }

        /** The visible page's action button (pay, view, see again), once it shows text. */
        fun action(viewer: AlbumViewFragment): TextView {
            // The lambda sets `button` on every poll. Once the wait passes, it holds a view that
            // is shown, which the final non-null assertion relies on.
            var button: TextView? = null
            assertTrue(AppTest.waitUntil {
                button = viewer.albumAdapterPage()?.findViewById(R.id.tv_album_unlock)
                button?.isShown == true
            })
            return button!!
        }

        /** The album items a grid shows (beside its footer). */
        fun items(rv: RecyclerView) = (0 until rv.childCount).count { rv.getChildAt(it).findViewById<View>(R.id.iv_album_avatar) != null }

        /** My album, opened by the Mine tab's my-album row. */
        fun myAlbum(main: MainActivity): AlbumDefaultFragment {
            val shell = AppTest.top(main)!!
            shell.find<View>(R.id.btn_container_mine).performClick()
            // The my-album row is tapped only after LocalDataCache holds user info.
            assertTrue(AppTest.waitUntil { com.garlavo.liudao.LocalDataCache.userInfoEntity != null })
            // The Mine page lives in the shell's child fragment manager, not on top of the
            // activity, so it is looked up there.
            shell.childFragmentManager.fragments.first { it is MineFragment }.find<View>(R.id.ll_my_album).performClick()
            assertTrue(AppTest.waitUntil { AppTest.top(main) is AlbumDefaultFragment })
            return AppTest.top(main) as AlbumDefaultFragment
        }

        /** The publish form with one picked picture, tapped: its preview on top; returns the form. */
        fun preview(main: MainActivity): BaseFragment {
            val form = DynamicPublishTest.openForm(main)
            val list = form.find<RecyclerView>(R.id.rv_upload_album)
            DynamicPublishTest.pickMedia(main, list)
            // The form enables its right-title button only after the picked picture is handled.
            // This can take several seconds, hence the 10000 ms wait.
            assertTrue(AppTest.waitUntil(10000) { form.find<View>(R.id.tv_right_title).isEnabled })
            list.getChildAt(0).performClick()
            assertTrue(AppTest.waitUntil { AppTest.top(main) is AlbumPreviewFragment })
            AppTest.idle(300)
            return form
        }

        private fun AlbumViewFragment.albumAdapterPage(): View? {
            val pager = find<android.support.v4.view.ViewPager>(R.id.vp_album_view)
            // Of the pager's child pages, this returns the first that holds an unlock button. It
            // returns null while none is built.
            return (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { it.findViewById<View>(R.id.tv_album_unlock) != null }
        }
    }

    @Test
    fun k4ViewerShowsTheTappedItemAndTakesALike() = with(10003, """{"albums": [${item("3301", 1)}, ${item("3302", 1)}]}""") {
        val viewer = viewer()
        // "1/2" shows that the viewer opened on the first of the two seeded items.
        assertEquals("1/2", viewer.find<TextView>(R.id.tv_title).text.toString())
        assertEquals("相册", viewer.find<TextView>(R.id.tv_album_name).text.toString())
        viewer.find<View>(R.id.tv_album_like).performClick()
        assertTrue(AppTest.waitUntil { user(10003).getAsJsonArray("albums")[0].asJsonObject.getAsJsonArray("praised_by")?.contains(JsonPrimitive("10001")) == true })
    }

    /** A cached thumbnail that cannot be decoded leaves the grey placeholder under the picture; the viewer opens. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun viewerOpensOverAnUnreadableCachedThumbnail() = with(10003, """{"albums": [${item("3341", 1)}, ${item("3342", 1)}]}""") {
        val main = AppTest.signedInMain()
        // Text is written into the cache file kept for the key the seeded thumbs use, so the
        // viewer meets an undecodable cached image. mkdirs runs first because the write fails
        // without the directory.
        PreviewImageCache.getInstance().getCacheFile(main, "").apply { parentFile!!.mkdirs(); writeText("not an image") }
        val viewer = viewer(main)
        assertEquals("1/2", viewer.find<TextView>(R.id.tv_title).text.toString())
    }

    /** An unpaid red-packet photo shows locked and offers the payment of category 200 (the pay sheet with the server's order). */
    @Test
    fun redPacketPhotoAsksForPaymentAndStaysLocked() = with(10003, """{"albums": [${item("3311", 2, ", \"access\": 0, \"packet_price\": 10.0")}]}""") {
        val viewer = viewer()
        action(viewer).performClick()
        // The pay sheet is recognised by its title in the latest dialog. It opens only after the
        // server's order comes back, so the check polls.
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_pay_title)?.text?.toString() == "订单支付" })
        // After the sheet opens, the button still offers payment, so the photo has not been
        // unlocked by the tap alone.
        assertTrue(action(viewer).text.startsWith("发红包"))
    }

    /** A burn-after-reading photo is reported viewed once it shows, and is burnt when its time is up. */
    @Test
    fun burnAfterReadingIsReportedAndBurns() = with(10003, """{"albums": [${item("3321", 3, ", \"status\": 0")}]}""") {
        val viewer = viewer()
        val button = action(viewer)
        // A show_type 3 item with status 0 offers the plain view label before it is opened.
        assertEquals("查看", button.text.toString())
        button.performClick()
        // The view is reported on user 10001's record as a viewed_media entry whose media_ids
        // equals the item id.
        assertTrue(AppTest.waitUntil { user(10001).getAsJsonArray("viewed_media")?.any { it.asJsonObject.get("media_ids").asString == "3321" } == true })
        // This waits out the burn timer plus 500 ms of margin. If BURN_SECONDS were 5, the idle
        // would be 5500 ms.
        AppTest.idle(AlbumPagerAdapter.BURN_SECONDS * 1000L + 500)
        assertTrue(AppTest.waitUntil { action(viewer).text == "再看一次" })
    }

    /** Seeing a burnt photo again uses a review privilege. */
    @Test
    fun reviewUsesAPrivilege() = with(10003, """{"albums": [${item("3331", 3, ", \"status\": 1")}]}""") {
        // This reads the review cost counter and treats any missing level as 0. The assertion
        // compares against `before`, so uses by earlier tests do not matter.
        val used = { user(10001).getAsJsonObject("privilege_used")?.getAsJsonObject("review")?.get("cost")?.asInt ?: 0 }
        val before = used()
        action(viewer()).performClick()
        assertTrue(AppTest.waitUntil { used() == before + 1 })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "使用成功" })
    }

    /** A man who is not VIP is sent to the VIP page instead of seeing a burnt photo again. */
    @Test
    fun reviewAsksAManForVip() = with(10003, """{"albums": [${item("3332", 3, ", \"status\": 1")}]}""") {
        // The nested `with` seeds user 10002 as not VIP, while the outer block seeds user 10003's
        // burnt photo. The viewer is then opened as 10002.
        with(10002, """{"is_vip": 0}""") {
            val main = AppTest.signedInMain("13800000002", "placeholder2")
            action(viewer(main)).performClick()
            assertTrue(AppTest.waitUntil { AppTest.top(main) is MyMemberFragment })
        }
    }

    @Test
    fun k1MyAlbumFromMineTabListsMyItems() = with(10001, """{"albums": [${item("1101", 1)}, ${item("1102", 3)}]}""") {
        val mine = myAlbum(AppTest.signedInMain())
        val rv = mine.find<RecyclerView>(R.id.rv_album_list)
        // Rows fill asynchronously, so the wait needs the second row to have its type label before
        // it is read.
        assertTrue(AppTest.waitUntil { rv.childCount >= 2 && rv.getChildAt(1).findViewById<View>(R.id.tv_album_type) != null })
        // The second item has show_type 3, and its label is the one K5 expects its published media
        // to carry.
        assertEquals("阅后即焚", rv.getChildAt(1).findViewById<TextView>(R.id.tv_album_type).text.toString())
    }

    /** K1: a picture picked from the phone's album is uploaded (OSS stand-in) and joins my album on the server and in the grid. */
    @Test
    fun k1PictureFromThePhoneJoinsMyAlbum() = with(10001, """{"albums": [${item("1111", 1)}]}""") {
        val main = AppTest.signedInMain()
        val mine = myAlbum(main)
        val rv = mine.find<RecyclerView>(R.id.rv_album_list)
        // Both conditions are needed: one seeded item, and the upload button shown, so the tap
        // reaches a ready view.
        assertTrue(AppTest.waitUntil { items(rv) == 1 && mine.find<View>(R.id.iv_album_upload).isShown })
        // Storage permissions are granted before the tap, ahead of the chooser and picker flow.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        mine.find<View>(R.id.iv_album_upload).performClick()
        AppTest.idle()
        DynamicPublishTest.tap(ShadowDialog.getLatestDialog().window!!.decorView, "从相册中选择")
        // The picker started for a result is captured here and answered below with a real 60x80
        // PNG under the select_result extra.
        val picker = shadowOf(main).nextStartedActivityForResult
        val file = java.io.File.createTempFile("picked", ".png")
        file.outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("select_result",
                arrayListOf(Album(file.path, file.name, System.currentTimeMillis(), 0, 1))))
        // Uploading and saving take a while, so this waits up to 10000 ms for the second album on
        // the server.
        assertTrue(AppTest.waitUntil(10000) { user(10001).getAsJsonArray("albums").size() == 2 })
        // The new album's source_url must be a key in the object store, which shows that the file
        // was uploaded and not just listed.
        assertTrue(StubServer.get().objects.containsKey(user(10001).getAsJsonArray("albums")[1].asJsonObject["source_url"].asString))
        // The grid refreshes separately from the server, so the item count is polled again.
        assertTrue(AppTest.waitUntil { items(rv) == 2 })
    }

    /** K5 from the publish form (F6): the picked picture's preview marks it burn-after-reading, and the post carries that. */
    @Test
    fun k5PreviewMarksThePickedPictureBurnAfterReading() {
        val main = AppTest.signedInMain(DynamicPublishTest.USER3, "placeholder3")
        val form = preview(main)
        val preview = AppTest.top(main) as AlbumPreviewFragment
        assertEquals("", preview.find<AppTitleBar>(R.id.title_bar).title.text.toString())
        preview.find<ImageView>(R.id.iv_album_snapchat).performClick()
        // The snapchat icon's selected state is the mark that the picture is burn-after-reading.
        assertTrue(preview.find<ImageView>(R.id.iv_album_snapchat).isSelected)
        preview.pop()
        // Identity with `===` shows that popping the preview returns to the same form instance
        // that holds the pick.
        assertTrue(AppTest.waitUntil { AppTest.top(main) === form })
        form.find<EditText>(R.id.et_publish_content).setText("K5 阅后即焚")
        form.find<View>(R.id.tv_right_title).performClick()
        // The post is found by its text because the bubbles store is shared with other tests.
        assertTrue(AppTest.waitUntil { StubServer.get().store.list("bubbles").any { (it as JsonObject)["text"].asString == "K5 阅后即焚" } })
        val post = StubServer.get().store.list("bubbles").map { it as JsonObject }.first { it["text"].asString == "K5 阅后即焚" }
        // The post's source is a JSON string holding an array, and its first media's show_type 3
        // is the burn-after-reading value.
        assertEquals(3, JsonParser.parseString(post["source"].asString).asJsonArray[0].asJsonObject["show_type"].asInt)
        // The post is removed from the shared store so that later tests reading bubbles do not
        // meet it.
        StubServer.get().store.list("bubbles").remove(post)
    }

    /** Deleting the only picked item in the preview removes its upload from OSS and closes the preview. */
    @Test
    fun previewDeleteRemovesTheUpload() {
        val main = AppTest.signedInMain(DynamicPublishTest.USER3, "placeholder3")
        val form = preview(main)
        val preview = AppTest.top(main) as AlbumPreviewFragment
        // The object keys are copied before the delete. A plain view of the map's keys would
        // shrink along with the map.
        val uploaded = StubServer.get().objects.keys.toSet()
        // the title bar's delete icon (the bar makes it without an id)
        (AppTitleBar::class.java.getDeclaredField("rightImage3").apply { isAccessible = true }
                .get(preview.find<AppTitleBar>(R.id.title_bar)) as View).performClick()
        AppTest.idle()
        DynamicPublishTest.tap(ShadowDialog.getLatestDialog().window!!.decorView, "删除")
        assertTrue(AppTest.waitUntil { AppTest.top(main) === form })
        // A smaller object store than the snapshot shows that the upload was removed.
        assertTrue(StubServer.get().objects.keys.size < uploaded.size)
    }
}
