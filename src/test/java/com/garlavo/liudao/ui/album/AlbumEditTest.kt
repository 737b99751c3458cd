package com.garlavo.liudao.ui.album

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.person.Own
import com.garlavo.liudao.ui.person.Own.v
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** K2, K6, K7: my 360 albums, previewing and editing my own items, and picking one of them. */
@RunWith(RobolectricTestRunner::class)
class AlbumEditTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        fun item(id: String, text: String, showType: Int = 1, extra: String = "") = """{"album_id": "$id", "source_type": 1,
            "source_url": "", "thumb": "", "text": "$text", "width": 750, "height": 1000, "show_type": $showType$extra}"""
    }

    private lateinit var main: MainActivity
    private lateinit var user: JsonObject

    /** An account of its own whose posture show holds the items, on the 360 albums screen as the Mine tab opens it. */
    private fun around(items: List<String>, cover: String? = null, vararg fields: Pair<String, Any>): AlbumAroundFragment {
        user = Own.account("home" to JsonParser.parseString("""{"shows": {"2": {"access": 1, "content": [${items.joinToString()}]
            ${cover?.let { ", \"cover\": \"$it\"" } ?: ""}}}}"""), *fields)
        main = Own.main(user)
        val around = Own.tap<AlbumAroundFragment>(main, Own.mineTab(main).v(R.id.ll_my_show))
        assertTrue(AppTest.waitUntil { around.viewModel.items.size == items.size })
        return around
    }

    private fun posture(): List<JsonObject> =
        user.getAsJsonObject("home").getAsJsonObject("shows").getAsJsonObject("2").getAsJsonArray("content").map { it.asJsonObject }

    private fun editDialog(text: String) {
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_album_desc).setText(text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
    }

    @Test
    fun k2UploadedPostureIsSavedWithItsDescription() {
        val around = around(listOf(item("7101", "站姿")), cover = "7101")
        // the OSS upload cannot finish under the host: the screen is handed its answer
        around.viewModel.requestHelper.albumList.value = listOf(AlbumAddEntity(source_type = 1, source_url = "p.jpg",
            source_url2 = "p_small.jpg", width = 600, height = 800))
        editDialog("坐姿")
        assertTrue(AppTest.waitUntil { posture().any { it.get("text").asString == "坐姿" && it.get("thumb").asString == "p_small.jpg" } })
        val list = around.v<RecyclerView>(R.id.rv_album_list)
        assertTrue(AppTest.waitUntil { Own.texts(list).contains("坐姿") && Own.texts(list).contains("站姿") })
    }
}
