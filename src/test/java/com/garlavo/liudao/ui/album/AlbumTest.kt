/*
 * Follows a user's album from their home page into the album list, then likes its first item. A
 * test runs under Robolectric with the stub server. The JSON given to `with` is user 10003's
 * record, and the test reads that record back through `user`. Each UI step waits for the previous
 * asynchronous load through AppTest.waitUntil.
 */
package com.garlavo.liudao.ui.album

import android.support.v7.widget.RecyclerView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.sand.home.UserHomeRulesTest.Companion.with
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.home
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.user
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** K3: another user's album list, opened from an open 360 album on the user's home page. */
@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }
    }

    @Test
    fun k3OpenShowAlbumListsItsItemsAndTakesALike() = with(10003, """{"show_album_2": 1, "home": {"shows": {"2": {
            "content": [{"album_id": "3202", "source_type": 1, "source_url": "", "thumb": "", "text": "占位展示二", "width": 750, "height": 1000, "access": 1}]}}}}""") {
        val home = home("10003")
        val around = home.find<RecyclerView>(R.id.rv_around_album)
        // The around-album row fills asynchronously. Clicking before it has a child would call
        // performClick on null.
        assertTrue(AppTest.waitUntil { around.childCount > 0 })
        around.getChildAt(0).performClick()
        val main = home.activity as MainActivity
        assertTrue(AppTest.waitUntil { AppTest.top(main) is AlbumListFragment })
        val list = AppTest.top(main)!!.find<RecyclerView>(R.id.rv_album_list)
        // The wait also needs tv_album_like in the first row, so that a row without a like view is
        // never clicked.
        assertTrue(AppTest.waitUntil { list.childCount > 0 && list.getChildAt(0).findViewById<android.view.View>(R.id.tv_album_like) != null })
        list.getChildAt(0).findViewById<android.view.View>(R.id.tv_album_like).performClick()
        // The like is judged on the server record under show "2". The safe call and `== true`
        // count a missing praised_by as "not yet", so polling continues.
        assertTrue(AppTest.waitUntil { user(10003).getAsJsonObject("home").getAsJsonObject("shows").getAsJsonObject("2")
                .getAsJsonArray("content")[0].asJsonObject.getAsJsonArray("praised_by")?.contains(JsonPrimitive("10001")) == true })
    }
}
