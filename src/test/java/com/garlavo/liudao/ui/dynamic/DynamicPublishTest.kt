package com.garlavo.liudao.ui.dynamic

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.model.entity.SearchPoiEntity
import com.garlavo.liudao.model.entity.TopicListEntity
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.discover
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.firstRow
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.texts
import com.garlavo.liudao.ui.dynamic.publish.DynamicPublishFragment
import com.garlavo.liudao.ui.dynamic.publish.PublishPoiFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renvafen.albums.selector.bean.Album
import com.renvafen.fragmentation.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** F6-F8: publishing a dynamic with a picture, its place and its topics; the draft and topic rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class DynamicPublishTest {
    companion object {
        /** A user of its own (Discover tab posts are everyone's), who may publish: authenticated album. */
        const val USER3 = "13800000003"

        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        /** Clicks the view under root that shows text. */
        fun tap(root: View, text: String) {
            fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
            find(root)!!.performClick()
        }

        /**
         * Taps the form's add tile, chooses the album in the sheet, and answers the album picker as it answers:
         * the picked file (a small picture in the app's cache) in "select_result".
         */
        fun pickPicture(activity: MainActivity, list: RecyclerView) {
            shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            assertTrue(AppTest.waitUntil { list.childCount > 0 })
            list.getChildAt(list.childCount - 1).performClick()
            AppTest.idle()
            tap(ShadowDialog.getLatestDialog().window!!.decorView, "从相册中选择")
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals("com.renvafen.albums.selector.AlbumSelectorActivity", picker.intent.component!!.className)
            val file = File(activity.cacheDir, "picked-${System.nanoTime()}.png")
            file.outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("select_result",
                    arrayListOf(Album(file.path, file.name, System.currentTimeMillis(), 0, 1))))
        }

        /** The form as the Discover tab's publish menu opens it. */
        fun openForm(activity: MainActivity): DynamicPublishFragment {
            discover(activity).find<View>(R.id.ib_discover_publish).performClick()
            AppTest.idle()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dynamic_publish).performClick()
            assertTrue(AppTest.waitUntil { AppTest.top(activity) is DynamicPublishFragment })
            return AppTest.top(activity) as DynamicPublishFragment
        }

        /** Writes text, adds a picture, publishes, and returns the post the server stored. */
        fun publish(activity: MainActivity, form: DynamicPublishFragment, text: String): JsonObject {
            form.find<EditText>(R.id.et_publish_content).setText(text)
            pickPicture(activity, form.find(R.id.rv_upload_album))
            val send = form.find<View>(R.id.tv_right_title)
            assertTrue(AppTest.waitUntil(10000) { send.isEnabled })
            send.performClick()
            assertTrue(AppTest.waitUntil { AppTest.top(activity) !is DynamicPublishFragment })
            return StubServer.get().store.list("bubbles").map { it as JsonObject }.first { it["text"].asString == text }
        }
    }

    @Test
    fun publishesADynamicWithAPictureFromTheDiscoverMenu() {
        val activity = AppTest.signedInMain(USER3, "placeholder3")
        val post = publish(activity, openForm(activity), "F6 今天的晚霞")
        val source = JsonParser.parseString(post["source"].asString).asJsonArray.single().asJsonObject
        assertEquals(1, source["source_type"].asInt)
        assertTrue(StubServer.get().objects[source["source_url"].asString]!!.isNotEmpty())
        assertEquals(1, post["type"].asInt)
        assertEquals("发布成功", AppTest.toast())
    }

    @Test
    fun thePlacePickedNearbyGoesWithThePost() {
        val activity = AppTest.signedInMain(USER3, "placeholder3")
        val form = openForm(activity)
        form.find<View>(R.id.tv_publish_location).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is PublishPoiFragment })
        val poi = AppTest.top(activity) as PublishPoiFragment
        // AMap's place search (its servers) is not on the host: its answer is what the search hands the page.
        poi.viewModel.nearbyResults.value = listOf(SearchPoiEntity("110100", "北京", "三里屯", "朝阳区", 39.9365, 116.4551, false))
        firstRow(poi.view!!, R.id.rv_search_poi).performClick()
        assertTrue(poi.find<View>(R.id.tv_right_title).isEnabled)
        poi.find<View>(R.id.tv_right_title).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) === form })
        assertEquals("三里屯", form.find<TextView>(R.id.tv_publish_location).text.toString())
        val post = publish(activity, form, "F7 在三里屯")
        assertEquals("三里屯", post["location"].asString)
        assertEquals(116.4551, post["location_lng"].asDouble, 1e-6)
        assertEquals(39.9365, post["location_lat"].asDouble, 1e-6)
    }

    @Test
    fun aTopicPickedIsShownOnTheForm() {
        val activity = AppTest.signedInMain(USER3, "placeholder3")
        val form = openForm(activity)
        form.find<View>(R.id.tv_dynamic_topic).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is TopicSelectFragment })
        val select = AppTest.top(activity)!!
        val rows = firstRow(select.view!!, R.id.rv_topic_list).parent as RecyclerView
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { "今日穿搭" in texts(it) }.performClick()
        select.find<View>(R.id.tv_right_title).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) === form })
        assertTrue(texts(form.find(R.id.fl_dynamic_topic)).any { "今日穿搭" in it })
    }

    @Test
    fun topicsAreAtMostThreeAndNeverTwiceTheSame() {
        val activity = AppTest.signedInMain()
        val one = TopicListEntity("1", "周末去哪儿", 0, "", 1)
        var select: BaseFragment = AppTest.open(activity, "liudao://topic/select", "topic_list" to arrayListOf(one))
        firstRow(select.view!!, R.id.rv_topic_list).performClick()
        assertEquals("不能选重复的话题", AppTest.toast())
        activity.onBackPressed()
        val three = arrayListOf(one, TopicListEntity("2", "今日穿搭", 0, "", 1), TopicListEntity("9", "别的话题", 0, "", 1))
        select = AppTest.open(activity, "liudao://topic/select", "topic_list" to three)
        firstRow(select.view!!, R.id.rv_topic_list).performClick()
        assertEquals("最多只能选3个话题", AppTest.toast())
    }

    @Test
    fun backWithTextOffersADraftThatTheFormRestores() {
        val activity = AppTest.signedInMain()
        var form = openForm(activity)
        assertFalse(form.find<View>(R.id.tv_right_title).isEnabled)
        form.find<EditText>(R.id.et_publish_content).setText("草稿 还没写完")
        activity.onBackPressed()
        AppTest.idle()
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "保留")
        assertTrue(AppTest.waitUntil { AppTest.top(activity) !is DynamicPublishFragment })
        assertEquals("草稿 还没写完", UserPrefs.instance!!.dynamicPublishData!!.content)
        form = openForm(activity)
        assertEquals("草稿 还没写完", form.find<EditText>(R.id.et_publish_content).text.toString())
        // "不保留" drops it
        activity.onBackPressed()
        AppTest.idle()
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "不保留")
        assertTrue(AppTest.waitUntil { UserPrefs.instance!!.dynamicPublishData == null })
    }
}
