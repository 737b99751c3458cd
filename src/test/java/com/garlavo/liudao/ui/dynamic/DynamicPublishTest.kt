/*
 * Drives the dynamic publish flow under Robolectric against the shared stub server. openForm walks
 * from the Discover tab's menu to the form. pickMedia answers the sheet, the album picker and, for
 * a clip, the cut screen. publish types text, adds media, sends and reads back the post the server
 * stored. The server's "bubbles" list is shared by all tests, so countPosts records its size
 * before each test and dropPosts trims it back afterwards; the tests then check the stored post,
 * the picker's gallery rows, the topic limits and the draft kept on back.
 */
package com.garlavo.liudao.ui.dynamic

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.model.entity.TopicListEntity
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.VideoCutActivity
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.discover
import com.garlavo.liudao.ui.dynamic.DynamicJobsTest.Companion.firstRow
import com.garlavo.liudao.AppTest.texts
import com.garlavo.liudao.ui.dynamic.publish.DynamicPublishFragment
import com.garlavo.liudao.ui.dynamic.publish.PublishPoiFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renvafen.albums.selector.AlbumSelectorActivity
import com.renvafen.albums.selector.bean.Album
import com.renvafen.fragmentation.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/** F6-F8: publishing a dynamic with a picture or a video, its place and its topics; the draft and topic rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class DynamicPublishTest {
    /**
     * The helpers here are companion members, so they are called without a test instance and take
     * the activity or form they act on as arguments.
     */
    companion object {
        /** A user of its own (Discover tab posts are everyone's), who may publish: authenticated album. */
        const val USER3 = "13800000003"

        @BeforeClass
        @JvmStatic
        fun server() {
            // Runs once before any test in the class; every helper below reads StubServer.get()
            // and so needs the server already started.
            AppTest.startServer()
        }

        /** Where the picked files lie, as a phone's gallery lies outside the app's folder (which each test renews). */
        private val gallery by lazy { java.nio.file.Files.createTempDirectory("gallery").toFile() }

        /** Clicks the view under root that shows text. */
        fun tap(root: View, text: String) {
            // Depth-first search that checks a view before its children and the children in order,
            // so the first TextView whose whole text equals text wins; a view that is neither a
            // match nor a group gives null.
            fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
            // The !! turns "no such text" into a NullPointerException, which fails the calling
            // test at the tap.
            find(root)!!.performClick()
        }

        /**
         * Taps the form's add tile (a list's last, or the add button in it) or add button, chooses the album in the sheet if
         * one opens, and answers the album picker as it answers: the picked file (a small picture or clip in a gallery folder
         * of the test's) in "select_result". A clip then goes through the cut screen, whose cut file the form gets.
         */
        fun pickMedia(activity: Activity, list: View, video: Boolean = false, sheet: Boolean = true): File {
            // Storage permissions are granted on the application's shadow before the tap, so
            // whatever the tap starts already finds them granted.
            shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // A recycler that has not laid out yet has childCount 0, and getChildAt(-1) would give
            // null; the wait makes sure a last tile exists.
            if (list is RecyclerView) assertTrue(AppTest.waitUntil { list.childCount > 0 })
            (if (list is RecyclerView) list.getChildAt(list.childCount - 1).let { it.findViewById(R.id.iv_add_photo) ?: it } else list).performClick()
            // Runs posted work so that the sheet dialog, if any, exists before getLatestDialog
            // reads it.
            AppTest.idle()
            // With sheet false the caller expects the click to start the picker directly, with no
            // dialog in between.
            if (sheet) tap(ShadowDialog.getLatestDialog().window!!.decorView, "从相册中选择")
            // nextStartedActivityForResult takes the recorded start off the shadow's queue; if
            // nothing was started it is null, and the next line fails.
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals("com.renvafen.albums.selector.AlbumSelectorActivity", picker.intent.component!!.className)
            // System.nanoTime in the name keeps each picked file distinct in the gallery folder,
            // which all tests share and never empty.
            val file = File(gallery, "picked-${System.nanoTime()}" + if (video) ".mp4" else ".png")
            // A clip is 4096 bytes counting 0..255 over and over; its width, height and frame come
            // from the metadata registered further down, not from these bytes.
            if (video) file.writeBytes(ByteArray(4096) { it.toByte() })
            else file.outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The result goes back under the picker's own intent, so it reaches the request that
            // started it. The Album carries the path and name, a time, and 5000 and 2 for a clip
            // or 0 and 1 for a picture.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("select_result",
                    arrayListOf(Album(file.path, file.name, System.currentTimeMillis(), if (video) 5000 else 0, if (video) 2 else 1))))
            if (video) {
                // After a clip the form starts the cut screen for a result; that start is taken
                // off the queue here.
                val started = shadowOf(activity).nextStartedActivityForResult
                // The cut screen is built from the exact intent the form sent, so it sees the same
                // extras.
                val cut = Robolectric.buildActivity(VideoCutActivity::class.java, started.intent).setup().get()
                cut.findViewById<View>(R.id.tv_cut_done).performClick()
                // Finishing runs through posted work, so the test waits for it instead of checking
                // at once.
                assertTrue(AppTest.waitUntil { cut.isFinishing })
                // The cut screen's result names its output file under "video_out_path"; the !!
                // fails the test if the extra is missing.
                val out = shadowOf(cut).resultIntent.getStringExtra("video_out_path")!!
                // the host has no video decoder: the clip's size and a frame are what the device's retriever reads
                ShadowMediaMetadataRetriever.addMetadata(out, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720")
                // These 720x1280 values are what aSingleVideoPostsAsAVideoDynamic later finds as
                // the post's width and height.
                ShadowMediaMetadataRetriever.addMetadata(out, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280")
                ShadowMediaMetadataRetriever.addFrame(out, -1, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888))
                // The cut screen's result code and intent are relayed unchanged to the form, as
                // the result of the start it made.
                shadowOf(activity).receiveResult(started.intent, shadowOf(cut).resultCode, shadowOf(cut).resultIntent)
            }
            // Returns the picked gallery file, not the cut file.
            return file
        }

        /** The form as the Discover tab's publish menu opens it. */
        fun openForm(activity: MainActivity): DynamicPublishFragment {
            // discover finds the Discover tab's fragment, whose publish button opens a menu
            // dialog.
            discover(activity).find<View>(R.id.ib_discover_publish).performClick()
            // The dialog may appear only after posted work has run, so the wait polls until its
            // publish entry can be found.
            assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_dynamic_publish) != null })
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dynamic_publish).performClick()
            // The fragment transaction is asynchronous; the form counts as open only once it is
            // the top fragment.
            assertTrue(AppTest.waitUntil { AppTest.top(activity) is DynamicPublishFragment })
            return AppTest.top(activity) as DynamicPublishFragment
        }

        /** Writes text, adds a picture (or a video), publishes, and returns the post the server stored. */
        fun publish(activity: MainActivity, form: DynamicPublishFragment, text: String, video: Boolean = false): JsonObject {
            form.find<EditText>(R.id.et_publish_content).setText(text)
            pickMedia(activity, form.find(R.id.rv_upload_album), video)
            val send = form.find<View>(R.id.tv_right_title)
            // Sending is tried only once the button reports itself enabled. This wait allows 10000
            // ms, longer than the other waits in the file.
            assertTrue(AppTest.waitUntil(10000) { send.isEnabled })
            send.performClick()
            // A successful send closes the form.
            assertTrue(AppTest.waitUntil { AppTest.top(activity) !is DynamicPublishFragment })
            // The post is found by its text; first throws if no stored post has that text, so each
            // test's text must be its own.
            return StubServer.get().store.list("bubbles").map { it as JsonObject }.first { it["text"].asString == text }
        }
    }

    /**
     * Size of the shared "bubbles" list before the test, the length that dropPosts trims back to.
     */
    private var posts = 0

    @Before
    fun countPosts() {
        posts = StubServer.get().store.list("bubbles").size()
    }

    /**
     * The feed is everyone's: what a test posted leaves with it, so the other tests find the feed they expect. The
     * feed's refresh that a publish starts is let land first, while its screen is up, not in the next test's start.
     */
    @After
    fun dropPosts() {
        AppTest.idle(500)
        val bubbles = StubServer.get().store.list("bubbles")
        // Removing from the end only works because new posts are appended; posts from before the
        // test stay in place.
        while (bubbles.size() > posts) bubbles.remove(bubbles.size() - 1)
    }

    /** The album picker lists the phone's pictures also where the gallery holds a row without a file path. */
    @Test
    fun thePickerListsThePicturesBesideARowWithoutAPath() {
        // Without storage permission the picker would not reach the query that this test is about.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers a fake MediaStore provider that answers every query with the same three rows,
        // whatever the URI or selection.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
                    MatrixCursor(projection).apply {
                        // The first row has a null path, the case the picker must skip rather than
                        // show or fail on.
                        addRow(arrayOf(null, "pending.png", 3L, 1L))
                        addRow(arrayOf(File(gallery, "a.png").path, "a.png", 2L, 2L))
                        addRow(arrayOf(File(gallery, "b.png").path, "b.png", 1L, 3L))
                    }
            // Nothing beyond query is used, so the other operations do nothing and return null or
            // zero.
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
        })
        // Building and setting up the picker runs its gallery query against the provider above.
        val picker = Robolectric.buildActivity(AlbumSelectorActivity::class.java).setup().get()
        val grid = picker.findViewById<GridView>(R.id.gv_album)
        // the camera tile and the two pictures with a file
        assertTrue(AppTest.waitUntil { grid.adapter.count == 3 })
    }

    @Test
    fun publishesADynamicWithAPictureFromTheDiscoverMenu() {
        // USER3 is used because Discover posts are shared and this account may publish.
        val activity = AppTest.signedInMain(USER3, "placeholder3")
        val post = publish(activity, openForm(activity), "F6 今天的晚霞")
        // "source" is a JSON array encoded as a string inside the post, so it is parsed a second
        // time; single fails if there is not exactly one entry.
        val source = JsonParser.parseString(post["source"].asString).asJsonArray.single().asJsonObject
        assertEquals(1, source["source_type"].asInt)
        // The uploaded file is looked up on the stub server by source_url and must have a body, so
        // the upload itself is checked as well as the post.
        assertTrue(StubServer.get().objects[source["source_url"].asString]!!.isNotEmpty())
        assertEquals(1, post["type"].asInt)
        assertTrue(AppTest.waitUntil { AppTest.toast() == "发布成功" })
    }

    @Test
    fun aSingleVideoPostsAsAVideoDynamic() {
        val activity = AppTest.signedInMain(USER3, "placeholder3")
        val post = publish(activity, openForm(activity), "F6 一段视频", video = true)
        val video = JsonParser.parseString(post["source"].asString).asJsonArray.single().asJsonObject
        // Four numbers are checked at once: post type 2, source_type 2, and width 720 and height
        // 1280 from the metadata registered in pickMedia.
        assertEquals(listOf(2, 2, 720, 1280), listOf(post["type"], video["source_type"], video["width"], video["height"]).map { it.asInt })
        // Both the clip and its cover image must be stored on the server with a body.
        assertTrue(listOf("source_url", "cover").all { StubServer.get().objects[video[it].asString]!!.isNotEmpty() })
    }

    @Test
    fun thePlaceSearchedForGoesWithThePost() {
        val activity = AppTest.signedInMain(USER3, "placeholder3")
        val form = openForm(activity)
        form.find<View>(R.id.tv_publish_location).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is PublishPoiFragment })
        val poi = AppTest.top(activity) as PublishPoiFragment
        // AMap's place search answers from the seed's places (its stand-in, stubs/com/amap/hostsearch)
        poi.find<View>(R.id.fl_search_tip).performClick()
        val keyword = poi.find<EditText>(R.id.et_search_keyword)
        val tips = poi.find<RecyclerView>(R.id.rv_search_tip)
        // A keyword with no matching place empties the list first, so the next wait can only pass
        // on fresh results and not on stale ones.
        keyword.setText("火星")
        assertTrue(AppTest.waitUntil { tips.adapter?.itemCount == 0 })
        keyword.setText("三里屯")
        assertTrue(AppTest.waitUntil { tips.adapter?.itemCount == 2 })
        // Picking a tip returns to the form, which then shows the chosen place's name.
        firstRow(poi.view!!, R.id.rv_search_tip).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) === form })
        assertEquals("三里屯太古里", form.find<TextView>(R.id.tv_publish_location).text.toString())
        val post = publish(activity, form, "F7 在三里屯")
        assertEquals("三里屯太古里", post["location"].asString)
        // Coordinates are compared to within 1e-6 because they come back as doubles.
        assertEquals(116.4547, post["location_lng"].asDouble, 1e-6)
        assertEquals(39.9336, post["location_lat"].asDouble, 1e-6)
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
        // The topic is only handed back to the form when the choice is confirmed with the title
        // bar's button.
        select.find<View>(R.id.tv_right_title).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) === form })
        assertTrue(texts(form.find(R.id.fl_dynamic_topic)).any { "今日穿搭" in it })
    }

    @Test
    fun topicsAreAtMostThreeAndNeverTwiceTheSame() {
        val activity = AppTest.signedInMain()
        val one = TopicListEntity("1", "周末去哪儿", 0, "", 1)
        // The topics already on the form go in as topic_list; tapping the first row, which is one
        // of them, must be refused as a duplicate.
        var select: BaseFragment = AppTest.open(activity, "liudao://topic/select", "topic_list" to arrayListOf(one))
        firstRow(select.view!!, R.id.rv_topic_list).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "不能选重复的话题" })
        activity.onBackPressed()
        // With three already listed, the same first row is again a duplicate, yet the expected
        // toast is the limit one, so the limit of three is checked before duplicates.
        val three = arrayListOf(one, TopicListEntity("2", "今日穿搭", 0, "", 1), TopicListEntity("9", "别的话题", 0, "", 1))
        select = AppTest.open(activity, "liudao://topic/select", "topic_list" to three)
        firstRow(select.view!!, R.id.rv_topic_list).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "最多只能选3个话题" })
    }

    @Test
    fun backWithTextOffersADraftThatTheFormRestores() {
        val activity = AppTest.signedInMain()
        var form = openForm(activity)
        // An empty form cannot be sent.
        assertFalse(form.find<View>(R.id.tv_right_title).isEnabled)
        form.find<EditText>(R.id.et_publish_content).setText("草稿 还没写完")
        // Back with text in the form offers the draft dialog instead of closing at once.
        activity.onBackPressed()
        assertTrue(AppTest.waitUntil { draftDialog("保留") != null })
        tap(draftDialog("保留")!!.window!!.decorView, "保留")
        assertTrue(AppTest.waitUntil { AppTest.top(activity) !is DynamicPublishFragment })
        // The kept draft lives in UserPrefs, where openForm's new form reads it back.
        assertEquals("草稿 还没写完", UserPrefs.instance!!.dynamicPublishData!!.content)
        form = openForm(activity)
        assertEquals("草稿 还没写完", form.find<EditText>(R.id.et_publish_content).text.toString())
        // "不保留" drops it
        activity.onBackPressed()
        assertTrue(AppTest.waitUntil { draftDialog("不保留") != null })
        tap(draftDialog("不保留")!!.window!!.decorView, "不保留")
        // Choosing "不保留" clears the stored draft to null.
        assertTrue(AppTest.waitUntil { UserPrefs.instance!!.dynamicPublishData == null })
    }

    /** The showing dialog that offers the text (another screen's dialog may have opened after it). */
    private fun draftDialog(text: String) = ShadowDialog.getShownDialogs().asReversed()
        .firstOrNull { it.isShowing && text in AppTest.texts(it.window!!.decorView) }
}
