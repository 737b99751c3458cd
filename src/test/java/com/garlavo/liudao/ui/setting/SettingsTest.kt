package com.garlavo.liudao.ui.setting

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.nim.AutoReplyAttachment
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.login.BindPhoneFragment
import com.garlavo.liudao.ui.LoginActivity
import com.garlavo.liudao.ui.person.ChangePwdFragment
import com.garlavo.liudao.ui.person.Own
import com.garlavo.liudao.ui.person.Own.v
import com.garlavo.liudao.ui.sand.home.UserHomeTest
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.nimlib.sdk.msg.model.IMMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** N1-N10: the settings home (from the Mine tab) and the settings and security screens it and the Mine tab open. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }
    }

    private lateinit var main: MainActivity

    @After
    fun noLock() = Own.noLock()

    private fun settings(user: JsonObject): SettingFragment {
        main = Own.main(user)
        return Own.tap(main, Own.mineTab(main).v(R.id.tv_my_setting))
    }

    private fun text(f: com.renvafen.fragmentation.BaseFragment, id: Int) = f.v<TextView>(id).text.toString()

    @Test
    fun settingsHomeShowsThePhoneAndClearsTheCache() {
        val user = Own.account()
        val settings = settings(user)
        assertEquals(user.get("mobile").asString + " 仅自己可见", text(settings, R.id.tv_user_phone))
        assertEquals("修改密码", text(settings, R.id.tv_set_password))
        val cached = File(main.cacheDir, "mine2-cache.bin").apply { writeBytes(ByteArray(4096)) }
        settings.v<View>(R.id.fl_clean_cache).performClick()
        Own.dialogClick("确定")
        assertTrue(AppTest.waitUntil { !cached.exists() })
    }

    @Test
    fun logoutEndsAtLogin() {
        val settings = settings(Own.account())
        settings.v<View>(R.id.tv_logout).performClick()
        Own.dialogClick("确定")
        assertTrue(AppTest.waitUntil { !UserPrefs.instance.userIsLogin })
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun pushSwitchIsPostedToTheServer() {
        val user = Own.account()
        val push = settings(user).v<View>(R.id.tv_push_setting).let { Own.tap<PushSettingFragment>(main, it) }
        assertTrue(AppTest.waitUntil { push.v<View>(R.id.fl_income_push).isSelected })
        push.v<View>(R.id.fl_income_push).performClick()
        assertTrue(AppTest.waitUntil { user.has("push_income") && user.get("push_income").asInt == 0 })
        assertFalse(push.v<View>(R.id.fl_income_push).isSelected)
    }

    @Test
    fun privacyHidesTheWechat() {
        val user = Own.account()
        main = Own.main(user)
        val privacy = Own.tap<PrivacySettingFragment>(main, Own.mineTab(main).v(R.id.fl_privacy_setting))
        assertTrue(AppTest.waitUntil { privacy.v<View>(R.id.fl_wechat_open).isSelected })
        privacy.v<View>(R.id.fl_wechat_hide).performClick()
        assertTrue(AppTest.waitUntil { user.has("show_wechat") && user.get("show_wechat").asInt == 0 })
        assertTrue(privacy.v<View>(R.id.fl_wechat_hide).isSelected)
    }

    /** N4: an album made hidden is locked for another viewer. */
    @Test
    fun albumAccessIsSetPerAlbumType() {
        val user = Own.account("albums" to JsonParser.parseString("""[{"album_id": "7401", "source_type": 1, "source_url": "", "thumb": ""}]"""))
        main = Own.main(user)
        val privacy = Own.tap<PrivacySettingFragment>(main, Own.mineTab(main).v(R.id.fl_privacy_setting))
        assertTrue(AppTest.waitUntil { text(privacy, R.id.tv_album_access) == "公开" })
        val album = Own.tap<AlbumSettingFragment>(main, privacy.v(R.id.fl_album_access))
        assertTrue(AppTest.waitUntil { album.v<View>(R.id.fl_album_open).isSelected })
        // no price set: only the paid mode asks for one
        album.v<View>(R.id.fl_album_hide).performClick()
        Own.click(album.v(R.id.title_bar), "保存")
        assertTrue(AppTest.waitUntil { user.has("show_album_1") && user.get("show_album_1").asInt == 0 })
        assertTrue(AppTest.waitUntil { text(privacy, R.id.tv_album_access) == "不公开，需向我申请" })
        val home = UserHomeTest.home(user["user_id"].asString, AppTest.USER2, AppTest.PASSWORD2)
        assertTrue(AppTest.waitUntil { home.v<View>(R.id.fl_album_lock).visibility == View.VISIBLE })
        assertEquals("她未公开相册(1张)", text(home, R.id.tv_album_lock))
    }

    /** N4: a paid album's price with a fraction is saved again as it shows. */
    @Test
    fun aPaidAlbumKeepsItsPriceWithAFraction() {
        val user = Own.account("album_auth" to 1, "show_album_1" to 2, "album_1_pay" to 12.5)
        main = Own.main(user)
        val privacy = Own.tap<PrivacySettingFragment>(main, Own.mineTab(main).v(R.id.fl_privacy_setting))
        val album = Own.tap<AlbumSettingFragment>(main, privacy.v(R.id.fl_album_access))
        assertTrue(AppTest.waitUntil { text(album, R.id.et_pay_money) == "12.5" })
        Own.click(album.v(R.id.title_bar), "保存")
        assertTrue(AppTest.waitUntil { AppTest.toast() == "设置成功" })
        assertEquals(12.5, user.get("album_1_pay").asDouble, 0.0)
    }

    /** N5: saved, and a message to the account brings its auto-reply back into the writer's chat. */
    @Test
    fun autoReplyIsSaved() {
        val user = Own.account()
        main = Own.main(user)
        val reply = Own.tap<AutoReplyFragment>(main, Own.mineTab(main).v(R.id.fl_auto_reply))
        assertTrue(AppTest.waitUntil { reply.viewModel.autoReplyData?.value != null })
        reply.v<View>(R.id.fl_auto_reply).performClick()
        reply.v<EditText>(R.id.et_reply_content).setText("稍后回复你")
        reply.v<View>(R.id.tv_right_title).performClick()
        assertTrue(AppTest.waitUntil { user.has("auto_reply") })
        assertEquals("稍后回复你", user.getAsJsonObject("auto_reply").get("reply_text").asString)
        assertEquals(1, user.getAsJsonObject("auto_reply").get("status").asInt)

        val chat = AppTest.open(AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2), "liudao://chat", "session_id" to user.get("user_id").asString)
        chat.v<EditText>(R.id.et_send_message).setText("你好")
        chat.v<View>(R.id.btn_send_message).performClick()
        val list = chat.v<ListView>(R.id.lv_chat_message)
        val back = { (0 until list.adapter.count).indexOfFirst { (list.adapter.getItem(it) as IMMessage).attachment is AutoReplyAttachment } }
        assertTrue(AppTest.waitUntil { back() >= 0 })
        assertEquals("稍后回复你", list.adapter.getView(back(), null, list).findViewById<TextView>(R.id.tv_chat_content).text.toString())
    }

    @Test
    fun blacklistUnblocksAUser() {
        val blocked = Own.account("nickname" to "被拉黑的人")
        val user = Own.account("blacklist" to JsonArray().apply { add(blocked.get("user_id").asInt) })
        val list = settings(user).v<View>(R.id.tv_my_blacklist).let { Own.tap<BlacklistFragment>(main, it) }
        val rows = Own.list(list.view!!)
        val item = Own.item(rows, 0)
        assertTrue(AppTest.texts(item).contains("被拉黑的人"))
        item.performClick()
        val shown = list.data!!.itemCount
        Own.dialogClick("解除拉黑", idle = 0)
        // the answer comes in off the main thread; the list the screen shows changes only on the main thread
        val end = System.currentTimeMillis() + 10_000
        while (user.getAsJsonArray("blacklist").size() != 0 && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(500)
        assertEquals(shown, list.data!!.itemCount)
        assertTrue(AppTest.waitUntil { user.getAsJsonArray("blacklist").size() == 0 })
    }

    @Test
    fun passwordIsChanged() {
        val user = Own.account()
        val change = settings(user).v<View>(R.id.fl_login_password).let { Own.tap<ChangePwdFragment>(main, it) }
        change.v<EditText>(R.id.et_old_password).setText(Own.PASSWORD)
        change.v<EditText>(R.id.et_new_password).setText("newpassword1")
        change.v<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { user.get("password").asString == "newpassword1" })
        assertTrue(AppTest.waitUntil { AppTest.toast() == "设置成功" })
    }

    @Test
    fun gestureLockIsCreatedWithItsSecurityQuestion() {
        val user = Own.account()
        val gesture = settings(user).v<View>(R.id.fl_gesture_pwd).let { Own.tap<GesturePwdFragment>(main, it) }
        val create = Own.tap<GestureCreateFragment>(main, gesture.v(R.id.fl_gesture_pwd))
        Gestures.draw(create, "01258")
        Gestures.draw(create, "01258")
        assertTrue(AppTest.waitUntil { main.topFragment is GestureSecureFragment })
        val secure = main.topFragment as GestureSecureFragment
        assertTrue(AppTest.waitUntil { text(secure, R.id.tv_safe_question).isNotEmpty() })
        secure.v<EditText>(R.id.et_safe_answer).setText("北京")
        secure.v<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { main.topFragment is GesturePwdFragment })
        assertEquals("北京", user.get("question_answer").asString)
        assertTrue(UserPrefs.instance.gestureOpen == true)
        assertEquals("01258", UserPrefs.instance.gesturePassword)
        assertTrue(gesture.v<View>(R.id.fl_gesture_pwd).isSelected)
    }

    @Test
    fun lockTimingIsChosen() {
        val settings = settings(Own.account())
        UserPrefs.instance.gesturePassword = "0124"
        UserPrefs.instance.gestureOpen = true
        val gesture = Own.tap<GesturePwdFragment>(main, settings.v(R.id.fl_gesture_pwd))
        val lock = Own.tap<LockSettingFragment>(main, gesture.v(R.id.fl_gesture_auto))
        lock.v<View>(R.id.fl_three_lock).performClick()
        assertEquals(2, UserPrefs.instance.appLockType)
        lock.pop()
        assertTrue(AppTest.waitUntil { text(gesture, R.id.tv_lock_type) == "3分钟后上锁" })
    }

    @Test
    fun teamRecommendationSettingIsSaved() {
        val user = Own.account()
        main = Own.main(user)
        val team = AppTest.open(main, "liudao://setting/team") as TeamSettingFragment
        assertTrue(AppTest.waitUntil { team.v<View>(R.id.fl_follow_only).isSelected })
        team.v<View>(R.id.fl_follow_only).performClick()
        assertTrue(AppTest.waitUntil { user.has("team_focus_only") && user.get("team_focus_only").asInt == 0 })
    }

    @Test
    fun oneOnOneTeamSettingIsSaved() {
        val user = Own.account()
        main = Own.main(user)
        val p2p = AppTest.open(main, "liudao://setting/team/p2p") as TeamP2PSettingFragment
        assertTrue(AppTest.waitUntil { p2p.v<View>(R.id.fl_team_photo).isSelected })
        p2p.v<View>(R.id.fl_team_photo).performClick()
        assertTrue(AppTest.waitUntil { user.has("team_p2p_photo") && user.get("team_p2p_photo").asInt == 0 })
    }

    @Test
    fun boundPhoneIsChanged() {
        val user = Own.account()
        val settings = settings(user)
        settings.v<View>(R.id.fl_bind_phone).performClick()
        Own.dialogClick("修改手机号")
        assertTrue(AppTest.waitUntil { main.topFragment is BindPhoneFragment })
        val bind = main.topFragment as BindPhoneFragment
        val phone = "137" + user.get("user_id").asString.padStart(8, '0')
        bind.v<EditText>(R.id.et_user_phone).setText(phone)
        bind.v<View>(R.id.tv_obtain_code).performClick()
        assertTrue(AppTest.waitUntil { StubServer.smsCode(phone) != null })
        bind.v<EditText>(R.id.et_check_code).setText(StubServer.smsCode(phone))
        bind.v<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { user.get("mobile").asString == phone })
        assertTrue(AppTest.waitUntil { main.topFragment is SettingFragment })
        assertEquals("$phone 仅自己可见", text(settings, R.id.tv_user_phone))
    }
}
