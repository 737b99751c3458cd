/*
 * Drives the Mine tab of a running MainActivity under Robolectric against the stub server, one
 * test per entry. Each test makes its own account with Own.account, signs in and opens the tab
 * with Own.main and Own.mineTab, and acts on views found by id or by shown text. It then checks
 * both the screen and the account's server record. The records Own.account returns are the store's
 * live objects, so server-side changes show up in them, and waiting on a record field is waiting
 * for the request. The stub server starts once per class, so shared config a test changes is put
 * back before the test ends.
 */
package com.garlavo.liudao.ui.person

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.garlavo.liudao.ui.main.MainFragment
import com.kevin.crop.UCrop
import com.renvafen.albums.selector.bean.Album
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.dynamic.DynamicPublishTest.Companion.pickMedia
import com.garlavo.liudao.ui.person.Own.v
import com.garlavo.liudao.ui.sand.MyFollowFragment
import com.garlavo.liudao.ui.sand.fans.MyFansFragment
import com.garlavo.liudao.ui.sand.visitor.MyVisitorFragment
import com.garlavo.liudao.widget.AutoFlowLayout
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** E1-E5, E17-E23: the Mine tab's overview, its switches and the screens its entries open. */
@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Runs once before any test of the class, so every test shares one server and one
            // store.
            AppTest.startServer()
        }
    }

    /**
     * Reads the current text of the TextView with that id inside the fragment's view.
     */
    private fun text(f: com.renvafen.fragmentation.BaseFragment, id: Int) = f.v<TextView>(id).text.toString()

    @Test
    fun overviewShowsTheOwnHome() {
        val fan = Own.account()
        // The user follows the fan. The fan's follows is then set to the user's id, so the fans
        // count and the follows count each read 1.
        val user = Own.account("follows" to listOf(fan.get("user_id").asInt), "balance" to 12, "integral" to 34)
        // This changes the stored record itself, because Own.account returns the object it added.
        // The fan had no follows field, since account strips it from the copy.
        fan.add("follows", JsonArray().apply { add(user.get("user_id").asString) })
        val mine = Own.mineTab(Own.main(user))
        assertEquals(user.get("nickname").asString, text(mine, R.id.tv_user_name))
        assertEquals("1", text(mine, R.id.tv_fans_count))
        assertEquals("1", text(mine, R.id.tv_follow_count))
        // Points are shown with a suffix. For the balance only the leading digits are checked, so
        // the rest of its format is not asserted.
        assertEquals("34个", text(mine, R.id.tv_user_points))
        assertTrue(text(mine, R.id.tv_user_balance).startsWith("12"))
    }

    /**
     * E2 and E17: the avatar opens the album, the picked photo is cropped, and the edit-avatar screen hands the
     * image and the hide choice back to the Mine tab, which uploads it (the original, its blur and the uncropped
     * photo to OSS) and changes the avatar on the server.
     */
    @Test
    fun avatarIsPickedCroppedHiddenAndUploaded() {
        val user = Own.account()
        val main = Own.main(user)
        val mine = Own.mineTab(main)
        // Granted up front, so tapping the avatar goes straight to the photo sheet instead of a
        // permission request.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        mine.v<View>(R.id.iv_user_avatar).performClick()
        // The avatar tap shows a dialog, and its album entry is clicked here.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_photo_album).performClick()
        AppTest.idle(300)
        // Robolectric only records started activities, so the album selector's class is checked
        // here and its results are fed in by hand below.
        assertEquals("com.renvafen.albums.selector.AlbumSelectorActivity", shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
        // A JPEG that really decodes is written to disk, because the picked path is handed on to
        // the next step.
        val photo = File(main.cacheDir, "photo.jpg").apply { outputStream().use { image(it) } }
        // The Mine tab gets the selected photo as an Album list under "select_result"; the crop
        // result is then fed in the same way.
        mine.onActivityResult(3, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("select_result",
                arrayListOf(Album(photo.path, photo.name, System.currentTimeMillis(), 0, 1))))
        val cropped = File(main.cacheDir, "cropped.jpg").apply { outputStream().use { image(it) } }
        mine.onActivityResult(69, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)))
        // The edit-avatar screen opens on its own after the crop result and holds the cropped file
        // as its avatar path.
        assertTrue(AppTest.waitUntil { main.topFragment is EditAvatarFragment })
        val edit = main.topFragment as EditAvatarFragment
        assertEquals(cropped.path, edit.avatarPath)
        // Hiding asks for confirmation in a dialog. Afterwards the hide switch reads as selected.
        edit.v<View>(R.id.tv_avatar_hide).performClick()
        Own.dialogClick("确认隐藏")
        assertTrue(edit.v<View>(R.id.tv_avatar_hide).isSelected)
        edit.v<View>(R.id.btn_submit).performClick()
        // Submitting returns to MainFragment. The upload and the server change run before the
        // success toast, hence the 10 s wait.
        assertTrue(AppTest.waitUntil { main.topFragment is MainFragment })
        assertTrue(AppTest.waitUntil(10000) { AppTest.toast() == "更新成功" })
        val head = user.get("headimg").asString
        // The new head image must end with "/" plus the key of an object the stub server holds,
        // which ties the field to an actual upload. The head value doubles as the failure message.
        assertTrue(head, StubServer.get().objects.keys.any { head.endsWith("/$it") })
        // Choosing to hide sets show_headimg to 0 on the server.
        assertEquals(0, user.get("show_headimg").asInt)
    }

    /**
     * Writes a 40x40 solid red bitmap as a JPEG at quality 90.
     */
    private fun image(out: java.io.OutputStream) =
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, out)

    @Test
    fun firstOpenByAFemaleOffersTheQuickAuth() {
        // A female account with both auth statuses at 2 and a face image: the state the quick-auth
        // offer is tested from.
        val user = Own.account("sex" to 2, "head_auth_status" to 2, "album_auth_status" to 2, "face_img" to "face.jpg")
        // firstAuth is set inside beforeStart, so it is in place before MainActivity starts and
        // the Mine tab finds it on first open.
        Own.mineTab(Own.main(user) { UserPrefs.instance.setFirstAuth(true) })
        assertTrue(AppTest.waitUntil { Own.dialogTexts().contains("2秒极速认证") })
        Own.dialogClick("2秒极速认证")
        // Quick auth waits on the server first, so the follow-up dialog gets up to 8 s.
        assertTrue(AppTest.waitUntil(8000) { Own.dialogTexts().contains("视频认证，享更多特权") })
        // Afterwards the server holds head_auth_status 0, and the first-auth flag is no longer
        // true; either false or unset passes.
        assertEquals(0, user.get("head_auth_status").asInt)
        assertFalse(UserPrefs.instance.firstAuth == true)
    }

    @Test
    fun doNotDisturbIsSwitchedOnTheServer() {
        val user = Own.account()
        val mine = Own.mineTab(Own.main(user))
        mine.v<View>(R.id.fl_disturb_mode).performClick()
        // The has check comes first because the copied record may lack push_mute, and Gson's get
        // returns null for a missing member.
        assertTrue(AppTest.waitUntil { user.has("push_mute") && user.get("push_mute").asInt == 1 })
        assertTrue(mine.v<View>(R.id.fl_disturb_mode).isSelected)
    }

    @Test
    fun burnedViewsAreRestored() {
        // The display config is one shared object in the stub store. Turning home_destroy on
        // affects every later test until the finally block turns it off.
        val display = StubServer.get().store.obj("config").getAsJsonObject("display")
        display.addProperty("home_destroy", 1)
        try {
            // Five burned views and one reader id, so the count starts at 5.
            val user = Own.account("read_destroy_times" to 5, "destroy_read" to listOf(10002))
            val mine = Own.mineTab(Own.main(user))
            assertEquals("您的即焚照片/视频被查看5次", text(mine, R.id.tv_snapchat_count))
            mine.v<View>(R.id.tv_snapchat_reset).performClick()
            Own.dialogClick("立即恢复")
            // Restoring removes destroy_read from the record, and the shown count drops to 0.
            assertTrue(AppTest.waitUntil { !user.has("destroy_read") })
            assertEquals("您的即焚照片/视频被查看0次", text(mine, R.id.tv_snapchat_count))
        } finally {
            display.addProperty("home_destroy", 0)
        }
    }

    @Test
    fun backgroundIsChosenFromThePresets() {
        val user = Own.account()
        val main = Own.main(user)
        // Own.tap clicks the entry and waits until EditBgFragment is on top.
        val edit = Own.tap<EditBgFragment>(main, Own.mineTab(main).v(R.id.tv_edit_bg))
        // The status button of the second preset; the dialog it opens sets that preset as the
        // background.
        Own.item(Own.list(edit.view!!), 1).findViewById<View>(R.id.tv_bg_status).performClick()
        Own.dialogClick("设为背景图")
        assertTrue(AppTest.waitUntil { user.get("bg_img").asString == "https://img.example/bg/2.jpg" })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "设置成功" })
    }

    @Test
    fun impressionsShowWhatOthersGave() {
        // One impression, label id 3 given by 4 people. The page must show exactly one label cell,
        // that label's name and the count 4.
        val impressions = JsonArray().apply { add(StubServer.json("label_id", 3, "num", 4)) }
        val main = Own.main(Own.account("impressions" to impressions))
        val impress = Own.tap<MyImpressFragment>(main, Own.mineTab(main).v(R.id.fl_my_impression))
        assertTrue(AppTest.waitUntil { impress.v<AutoFlowLayout<*>>(R.id.fl_my_impression).childCount == 1 })
        assertTrue(AppTest.texts(impress.v(R.id.fl_my_impression)).any { it.contains("旅行") })
        assertEquals("4人对你发布了印象评价", text(impress, R.id.tv_impression_issued))
    }

    @Test
    fun feedbackIsSent() {
        val user = Own.account()
        val main = Own.main(user)
        val feedback = Own.tap<FeedbackFragment>(main, Own.mineTab(main).v(R.id.fl_my_feedback))
        feedback.v<EditText>(R.id.et_feedback_content).setText("列表加载慢")
        feedback.v<EditText>(R.id.et_user_contact).setText("13900000000")
        // Picks one photo through the shared media helper, skipping the choice sheet.
        pickMedia(main, feedback.v(R.id.rv_select_photo), sheet = false)
        // the picked photo, a file on the phone, shows in its cell
        assertTrue(AppTest.waitUntil { feedback.v<RecyclerView>(R.id.rv_select_photo).getChildAt(0).findViewById<ImageView>(R.id.iv_upload_photo)?.drawable != null })
        feedback.v<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "感谢您的意见反馈" })
        // The last feedback entry in the store is the one this test sent. Its images field must be
        // the key of an uploaded object.
        val sent = StubServer.get().store.list("feedback").last().asJsonObject
        assertEquals(user.get("user_id"), sent.get("user_id"))
        assertEquals("列表加载慢", sent.get("text").asString)
        assertEquals("13900000000", sent.get("contact").asString)
        assertTrue(StubServer.get().objects.containsKey(sent.get("images").asString))
    }

    @Test
    fun fansListShowsWhoFollowsMe() {
        val user = Own.account()
        // The fan follows the user, so the fan fills the first row of the user's fans list.
        val fan = Own.account("nickname" to "粉丝甲", "follows" to listOf(user.get("user_id").asInt))
        val main = Own.main(user)
        val fans = Own.tap<MyFansFragment>(main, Own.mineTab(main).v(R.id.ll_my_fans))
        // The expected age counts calendar years only: the current year minus the copied record's
        // birth year.
        val row = AppTest.texts(Own.item(Own.list(fans.view!!), 0))
        // the fan's age and job, from the birth date and job of the account
        assertTrue(row.toString(), row.containsAll(listOf(fan.get("nickname").asString, "${java.time.LocalDate.now().year - 1998}岁", "程序员")))
    }

    @Test
    fun followListShowsWhomIFollow() {
        val star = Own.account("nickname" to "关注乙")
        // The user follows star, so star's nickname is expected in the first row of the follow
        // list.
        val main = Own.main(Own.account("follows" to listOf(star.get("user_id").asInt)))
        val follows = Own.tap<MyFollowFragment>(main, Own.mineTab(main).v(R.id.ll_my_follow))
        assertTrue(AppTest.texts(Own.item(Own.list(follows.view!!), 0)).contains("关注乙"))
    }

    @Test
    fun visitorListShowsWhoCame() {
        val visitor = Own.account("nickname" to "访客丙")
        // A single visit record by the visitor, which the visitor list shows by nickname.
        val visits = JsonArray().apply { add(StubServer.json("user_id", visitor.get("user_id"), "date", "20261201")) }
        val main = Own.main(Own.account("visitors" to visits))
        val list = Own.tap<MyVisitorFragment>(main, Own.mineTab(main).v(R.id.ll_my_visitor))
        assertTrue(AppTest.waitUntil { AppTest.texts(list.view!!).contains("访客丙") })
    }

    @Test
    fun visitorsAskAMaleWithoutVipToBecomeOne() {
        val visitor = Own.account()
        val visits = JsonArray().apply { add(StubServer.json("user_id", visitor.get("user_id"), "date", "20261201")) }
        // A male without VIP. The list page must ask him to upgrade in a dialog ending in the
        // given text, and must not show the visitor's nickname.
        val main = Own.main(Own.account("sex" to 1, "is_vip" to 0, "visitors" to visits))
        val list = Own.tap<MyVisitorFragment>(main, Own.mineTab(main).v(R.id.ll_my_visitor))
        assertTrue(AppTest.waitUntil { Own.dialogTexts().any { it.endsWith("升级诚意会员后可查看") } })
        assertFalse(AppTest.texts(list.view!!).contains(visitor.get("nickname").asString))
    }
}
