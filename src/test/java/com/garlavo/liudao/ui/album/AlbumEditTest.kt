/*
 * Signs in a user whose account JSON holds the 360 albums shows and opens the albums screen from
 * the Mine tab. The tests then drive previews, dialogs and the select screen, and poll the same
 * JSON through show and posture for the change each action should make. List positions differ by
 * screen. The albums list has a cover header at position 0, so its first item is at 1, while the
 * select list starts its items at 0. Show 2 is the posture show the screen opens on, and show 3 is
 * the one behind the 行头展示 tab.
 */
package com.garlavo.liudao.ui.album

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AlbumAddAdapter
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.breaks.BreakPublishTest.Companion.uploaded
import com.garlavo.liudao.ui.dynamic.DynamicPublishTest.Companion.pickMedia
import com.garlavo.liudao.ui.person.Own
import com.garlavo.liudao.ui.person.Own.v
import com.google.gson.JsonObject
import com.garlavo.liudao.stubserver.StubServer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import android.view.ViewGroup
import com.renvafen.widget.AppTitleBar

/** K2, K6, K7: my 360 albums, previewing and editing my own items, and picking one of them. */
@RunWith(RobolectricTestRunner::class)
class AlbumEditTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        /**
         * Builds one album item as raw JSON. extra is inserted just before the closing brace, so
         * it must start with a comma, as in ", \"change_album_type\": 4". show_type 1 is a plain
         * item; the tests expect 3 after burning and 2 after picking a red packet.
         */
        fun item(id: String, text: String, showType: Int = 1, extra: String = "") = """{"album_id": "$id", "source_type": 1,
            "source_url": "", "thumb": "", "text": "$text", "width": 750, "height": 1000, "show_type": $showType$extra}"""
    }

    private lateinit var main: MainActivity
    private lateinit var user: JsonObject

    /** An account of its own whose posture show holds the items, on the 360 albums screen as the Mine tab opens it. */
    private fun around(items: List<String>, cover: String? = null, vararg fields: Pair<String, Any>): AlbumAroundFragment {
        // The items go into shows."2".content. When cover is given, a cover field naming an
        // album_id is added beside them, and fields pass on to Own.account unchanged.
        user = Own.account("home" to JsonParser.parseString("""{"shows": {"2": {"content": [${items.joinToString()}]
            ${cover?.let { ", \"cover\": \"$it\"" } ?: ""}}}}"""), *fields)
        main = Own.main(user)
        val around = Own.tap<AlbumAroundFragment>(main, Own.mineTab(main).v(R.id.ll_my_show))
        // The screen loads its items later; returning only once the count matches means each test
        // starts with the list filled.
        assertTrue(AppTest.waitUntil { around.viewModel.items.size == items.size })
        return around
    }

    private fun show(type: Int): JsonObject? = user.getAsJsonObject("home").getAsJsonObject("shows").getAsJsonObject("$type")

    private fun posture(): List<JsonObject> = show(2)!!.getAsJsonArray("content").map { it.asJsonObject }

    /** The preview of the item at position (0 the cover header) of the 360 albums list. */
    private fun preview(around: AlbumAroundFragment, position: Int): AlbumPreviewFragment2 =
        Own.tap(main, Own.item(around.v(R.id.rv_album_list), position))

    private fun cover(around: AlbumAroundFragment): TextView =
        Own.item(around.v(R.id.rv_album_list), 0).findViewById(R.id.tv_set_cover)

    private fun editDialog(text: String) {
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_album_desc).setText(text)
        // Sets the description and confirms with the dialog's positive button; the dialog must
        // already be the latest one shown.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
    }

    @Test
    fun k2UploadedPostureIsSavedWithItsDescription() {
        val around = around(listOf(item("7101", "站姿")), cover = "7101")
        pickMedia(main, around.v(R.id.iv_album_upload))
        assertTrue(AppTest.waitUntil(10000) { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.et_album_desc) != null })
        editDialog("坐姿")
        assertTrue(AppTest.waitUntil { posture().any { it.get("text").asString == "坐姿" } })
        // uploaded must find a non-empty upload for the new item's thumb.
        assertTrue(uploaded(posture().first { it.get("text").asString == "坐姿" }.get("thumb").asString)!!.isNotEmpty())
        val list = around.v<RecyclerView>(R.id.rv_album_list)
        assertTrue(AppTest.waitUntil { AppTest.texts(list).contains("坐姿") && AppTest.texts(list).contains("站姿") })
    }

    @Test
    fun k6PreviewBurnsTheItemAfterReading() {
        // Position 2 is the second item, 7202, because position 0 is the cover header; the title
        // therefore reads 2/2.
        val preview = preview(around(listOf(item("7201", "站姿"), item("7202", "侧身")), cover = "7201"), 2)
        assertEquals("2/2", preview.v<AppTitleBar>(R.id.title_bar).title.text.toString())
        preview.v<View>(R.id.iv_album_snapchat).performClick()
        // Burning the second item sets its show_type to 3 in the posture show.
        assertTrue(AppTest.waitUntil { posture()[1].get("show_type").asInt == 3 })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "设置成功" })
        assertTrue(preview.v<View>(R.id.iv_album_snapchat).isSelected)
    }

    @Test
    fun k7CoverIsPickedFromMyShow() {
        val around = around(listOf(item("7301", "站姿"), item("7302", "侧身", showType = 3)))
        assertEquals("点击设置姿态封面", cover(around).text.toString())
        Own.item(around.v(R.id.rv_album_list), 0).findViewById<View>(R.id.fl_set_cover).performClick()
        Own.dialogClick("从现有的照片中选取")
        assertTrue(AppTest.waitUntil { main.topFragment is AlbumSelectFragment })
        val select = main.topFragment as AlbumSelectFragment
        assertEquals("选取封面", select.v<AppTitleBar>(R.id.title_bar).title.text.toString())
        // The select list has no header, so position 1 is 7302, the burned item.
        Own.item(select.v(R.id.rv_album_list), 1).performClick()
        Own.click(select.view!!, "完成")
        // a burned item becomes public as the cover
        assertTrue(Own.dialogTexts().contains("设为封面后照片将变为公开"))
        Own.dialogClick("确定")
        assertTrue(AppTest.waitUntil { show(2)!!.has("cover") && show(2)!!.get("cover").asString == "7302" })
        // Once 7302 is the cover, its show_type goes back to 1.
        assertEquals(1, posture()[1].get("show_type").asInt)
        assertTrue(AppTest.waitUntil { main.topFragment is AlbumAroundFragment && cover(around).text.toString() == "点击更换姿态封面" })
    }

    /** K2: a show with items and no cover holds the user (back and the tabs) until a cover is set. */
    @Test
    fun showWithoutACoverHoldsTheUser() {
        val around = around(listOf(item("7401", "站姿")))
        main.onBackPressed()
        AppTest.idle(300)
        assertTrue(Own.dialogTexts().contains("你还未设置封面"))
        assertTrue(main.topFragment is AlbumAroundFragment)
        Own.click(around.v(R.id.tab_album_around), "行头展示")
        // albumType stays 2 and the list still shows the posture item, so tapping the outfit tab
        // did not switch to show 3 while the cover is missing.
        assertEquals(2, around.viewModel.albumType)
        assertEquals("站姿", around.viewModel.items[0].text)
    }

    /** K2: the tabs list the other shows; an item's description is edited in place. */
    @Test
    fun outfitTabListsItsItemsAndTheirDescriptionIsEdited() {
        val around = around(listOf(item("7501", "站姿")), cover = "7501")
        // deepCopy keeps the id and text changes below from altering show 2, which the same JSON
        // also holds.
        show(2)!!.deepCopy().let { user.getAsJsonObject("home").getAsJsonObject("shows").add("3", it.apply {
            getAsJsonArray("content")[0].asJsonObject.addProperty("album_id", "7502")
            getAsJsonArray("content")[0].asJsonObject.addProperty("text", "西装")
            addProperty("cover", "7502") }) }
        Own.click(around.v(R.id.tab_album_around), "行头展示")
        assertTrue(AppTest.waitUntil { around.viewModel.items.firstOrNull()?.album_id == "7502" })
        // Position 1 is the only outfit item, 7502, and the edit dialog opens with its current
        // text.
        Own.item(around.v(R.id.rv_album_list), 1).findViewById<View>(R.id.iv_album_edit).performClick()
        assertEquals("西装", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_album_desc).text.toString())
        editDialog("礼服")
        assertTrue(AppTest.waitUntil { show(3)!!.getAsJsonArray("content")[0].asJsonObject.get("text").asString == "礼服" })
        assertTrue(AppTest.waitUntil { AppTest.texts(around.v(R.id.rv_album_list)).contains("礼服") })
    }

    /** K6: the cover cannot burn; deleting the last item closes the preview. */
    @Test
    fun coverDoesNotBurnAndTheLastDeletedClosesThePreview() {
        val preview = preview(around(listOf(item("7601", "站姿")), cover = "7601"), 1)
        preview.v<View>(R.id.iv_album_snapchat).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "封面无法设为阅后即焚" })
        assertEquals(1, posture()[0].get("show_type").asInt)
        val bar = preview.v<AppTitleBar>(R.id.title_bar)
        ((bar.getChildAt(2) as ViewGroup).getChildAt(1)).performClick()
        Own.dialogClick("删除")
        // With its only item deleted, the preview closes back to the albums screen.
        assertTrue(AppTest.waitUntil { posture().isEmpty() && main.topFragment is AlbumAroundFragment })
    }

    /** K6: deleting a middle item shows the item that takes its place, under its own number. */
    @Test
    fun deletingAMiddleItemShowsTheNextOne() {
        val preview = preview(around(listOf(item("7651", "站姿"), item("7652", "侧身"), item("7653", "背影")), cover = "7651"), 2)
        val bar = preview.v<AppTitleBar>(R.id.title_bar)
        assertEquals("2/3", bar.title.text.toString())
        ((bar.getChildAt(2) as ViewGroup).getChildAt(1)).performClick()
        Own.dialogClick("删除")
        assertTrue(AppTest.waitUntil { posture().map { it.get("album_id").asString } == listOf("7651", "7653") })
        // 7653 moves into index 1, so the preview stays at 2 and the total drops to 2.
        assertTrue(AppTest.waitUntil { bar.title.text.toString() == "2/2" })
    }

    /** K6: an item is moved to the show the user picks, with a new description; another item is made the cover. */
    @Test
    fun itemIsMovedOrMadeTheCover() {
        val around = around(listOf(item("7701", "站姿"), item("7702", "吉他", extra = ", \"change_album_type\": 4"),
            item("7703", "侧身")), cover = "7701")
        var preview = preview(around, 2)
        // Position 2 is 7702, the item given change_album_type, and its move action must be
        // visible.
        assertTrue(preview.v<View>(R.id.tv_album_move).isShown)
        preview.v<View>(R.id.tv_album_move).performClick()
        Own.dialogClick("行头展示")
        editDialog("吉他弹唱")
        assertTrue(AppTest.waitUntil { show(3)?.getAsJsonArray("content")?.any { it.asJsonObject.get("text").asString == "吉他弹唱" } == true })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "移动成功" })
        assertTrue(AppTest.waitUntil { main.topFragment is AlbumAroundFragment })
        // After the move the posture show holds 7701 and 7703, so position 2 now previews 7703,
        // which becomes the cover.
        preview = preview(around, 2)
        val setCover = preview.v<TextView>(R.id.tv_set_cover)
        assertTrue(AppTest.waitUntil { setCover.isShown && setCover.isEnabled && setCover.text.toString() == "设为封面" })
        setCover.performClick()
        Own.dialogClick("确定")
        assertTrue(AppTest.waitUntil { show(2)!!.get("cover").asString == "7703" })
    }

    /** K7 from a team sign-up: a woman picks the item to sign up with from her album. */
    @Test
    fun teamSignUpPicksFromMyAlbum() {
        user = Own.account("sex" to 2, "albums" to JsonParser.parseString("[${item("7801", "海边")}]"))
        val teams = StubServer.get().store.list("teams")
        // The stub store's t1 team is copied as t-album so this test signs up to a team of its
        // own; deepCopy leaves t1 unchanged.
        teams.add(teams.map { it.asJsonObject }.first { it["team_id"].asString == "t1" }.deepCopy().apply { addProperty("team_id", "t-album") })
        main = Own.main(user)
        val join = AppTest.open(main, "liudao://team/join", "team_id" to "t-album", "team_publisher" to "Ann")
        val upload = join.v<RecyclerView>(R.id.rv_upload_album)
        // Position 0 of the upload list is the placeholder tile that opens the select screen.
        Own.item(upload, 0).performClick()
        assertTrue(AppTest.waitUntil { main.topFragment is AlbumSelectFragment })
        val select = main.topFragment as AlbumSelectFragment
        assertTrue(select.v<TextView>(R.id.tv_select_tip).text.startsWith("若选用阅后即焚"))
        Own.item(select.v(R.id.rv_album_list), 0).performClick()
        Own.click(select.view!!, "完成")
        assertTrue(AppTest.waitUntil { main.topFragment === join })
        // the placeholder tile gives way to the picked photo
        assertEquals(listOf(1), (0 until upload.adapter!!.itemCount).map { (upload.adapter as AlbumAddAdapter).getItem(it).source_type })
    }

    /** K2 and K7: a video-verified user picks the red-packet item of a show. */
    @Test
    fun redPacketItemIsPicked() {
        // video_auth and album_packet_price are set on the account so the red-packet option is
        // offered.
        val around = around(listOf(item("7901", "站姿"), item("7902", "侧身")), "7901", "video_auth" to 1, "album_packet_price" to 20)
        Own.click(around.view!!, "红包照片")
        Own.dialogClick("设置红包照片")
        assertTrue(AppTest.waitUntil { main.topFragment is AlbumSelectFragment })
        val select = main.topFragment as AlbumSelectFragment
        assertEquals("选取一个照片(或视频)设为红包照片", select.v<TextView>(R.id.tv_select_tip).text.toString())
        Own.item(select.v(R.id.rv_album_list), 1).performClick()
        Own.click(select.view!!, "完成")
        // Position 1 of the select list is 7902, so its show_type becomes 2 while 7901 stays 1.
        assertTrue(AppTest.waitUntil { posture().map { it.get("show_type").asInt } == listOf(1, 2) })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "设置成功" })
    }

    /** K2: a drag (the touch helper's move and release, which a host cannot drive) sends the new order. */
    @Test
    fun draggedOrderIsSent() {
        val around = around(listOf(item("7951", "站姿"), item("7952", "侧身"), item("7953", "背影")), "7951")
        val list = around.v<RecyclerView>(R.id.rv_album_list)
        val adapter = around.data!!
        // Positions count the cover header, so moving 1 to 3 takes 7951 from first to last.
        // onItemClear on the holder at 3 ends the drag, and the order sent is 7952, 7953, 7951.
        adapter.onItemMove(1, 3)
        adapter.onItemClear(list.findViewHolderForAdapterPosition(3))
        assertTrue(AppTest.waitUntil { posture().map { it.get("album_id").asString } == listOf("7952", "7953", "7951") })
    }
}
