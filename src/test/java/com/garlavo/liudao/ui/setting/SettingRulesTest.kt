/*
 * Robolectric tests that drive the gesture-lock and password screens through their views, then
 * check the tips, toasts and top fragment, and the gesture values in UserPrefs. Each test reaches
 * its screen from the Mine tab's settings entry, or starts the app with the lock preferences
 * already set. Patterns are drawn with Gestures.draw as strings of pad cell digits. UserPrefs is
 * state the tests share with the app, so the lock is cleared after every test.
 */
package com.garlavo.liudao.ui.setting

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.main.MainFragment
import com.garlavo.liudao.ui.person.ChangePwdFragment
import com.garlavo.liudao.ui.person.Own
import com.garlavo.liudao.ui.person.Own.v
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The rules N7, N8 and N4 rest on: the gesture lock's pattern checks, recovery, start and long-press locks, the password rules, paid albums. */
@RunWith(RobolectricTestRunner::class)
class SettingRulesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Runs once for the class, before any test, so every test talks to the same server.
            AppTest.startServer()
        }
    }

    private lateinit var main: MainActivity

    /**
     * Runs after each test, since several tests here switch the gesture lock on in UserPrefs.
     */
    @After
    fun noLock() = Own.noLock()

    /** The gesture settings screen, with the lock on under pattern 0124 when locked. */
    private fun gestureScreen(user: JsonObject, locked: Boolean): GesturePwdFragment {
        main = Own.main(user)
        // The preferences are written after the main screen is up but before the settings screens
        // open, so those screens find the lock already on.
        if (locked) {
            UserPrefs.instance.gesturePassword = "0124"
            UserPrefs.instance.gestureOpen = true
        }
        val settings = Own.tap<SettingFragment>(main, Own.mineTab(main).v(R.id.tv_my_setting))
        return Own.tap(main, settings.v(R.id.fl_gesture_pwd))
    }

    private fun tips(f: com.renvafen.fragmentation.BaseFragment) = f.v<TextView>(R.id.tv_create_tips).text.toString()

    @Test
    fun patternNeedsFourPointsAndTheSameSecondDraw() {
        val create = gestureScreen(Own.account(), false).v<View>(R.id.fl_gesture_pwd).let { Own.tap<GestureCreateFragment>(main, it) }
        // Three cells, one short of the minimum, so this first draw is refused.
        Gestures.draw(create, "012")
        assertEquals("至少穿过4个点", tips(create))
        Gestures.draw(create, "0124")
        assertEquals("再次绘制以确认", tips(create))
        // A second draw that differs only in its last cell keeps the create screen open, and
        // nothing is stored, as the next lines check.
        Gestures.draw(create, "0125")
        assertEquals("与上一次绘制不一致，请重新绘制", tips(create))
        assertTrue(main.topFragment is GestureCreateFragment)
        assertTrue(UserPrefs.instance.gesturePassword == null)
    }

    @Test
    fun lockTurnsOffOnlyWithTheRightPattern() {
        val gesture = gestureScreen(Own.account(), true)
        val verify = Own.tap<GestureVerifyFragment>(main, gesture.v(R.id.fl_gesture_pwd))
        Gestures.draw(verify, "0125")
        assertEquals("密码错误，请重新绘制", tips(verify))
        assertTrue(UserPrefs.instance.gestureOpen == true)
        AppTest.idle(1500)
        Gestures.draw(verify, "0124")
        assertTrue(AppTest.waitUntil { main.topFragment is GesturePwdFragment })
        assertFalse(UserPrefs.instance.gestureOpen == true)
        // The switch on the gesture screen, left on the back stack, reads as off once verification
        // pops back to it.
        assertFalse(gesture.v<View>(R.id.fl_gesture_pwd).isSelected)
    }

    @Test
    fun patternIsChangedAfterTheOldOne() {
        val gesture = gestureScreen(Own.account(), true)
        // Changing the pattern starts from the change entry, which asks for the old pattern before
        // a new one can be drawn.
        val verify = Own.tap<GestureVerifyFragment>(main, gesture.v(R.id.fl_gesture_change))
        Gestures.draw(verify, "0124")
        assertTrue(AppTest.waitUntil { main.topFragment is GestureCreateFragment })
        val create = main.topFragment as GestureCreateFragment
        // The new pattern is drawn twice, since creation needs a matching second draw.
        Gestures.draw(create, "3678")
        Gestures.draw(create, "3678")
        assertTrue(AppTest.waitUntil { AppTest.toast() == "修改成功" })
        assertEquals("3678", UserPrefs.instance.gesturePassword)
        assertTrue(AppTest.waitUntil { main.topFragment is GesturePwdFragment })
    }

    @Test
    fun forgottenPatternIsRecoveredByTheSecurityAnswer() {
        val user = Own.account("question_id" to 1, "question_answer" to "上海")
        val verify = gestureScreen(user, true).v<View>(R.id.fl_gesture_pwd).let { Own.tap<GestureVerifyFragment>(main, it) }
        val secure = Own.tap<GestureSecureFragment>(main, verify.v(R.id.tv_forget_pwd))
        // This is the question text the screen shows for the account's question_id 1.
        assertTrue(AppTest.waitUntil { secure.v<TextView>(R.id.tv_safe_question).text.toString() == "你的出生地是哪里？" })
        secure.v<EditText>(R.id.et_safe_answer).setText("北京")
        secure.v<View>(R.id.btn_submit).performClick()
        // A wrong answer only toasts, and the lock stays on.
        assertTrue(AppTest.waitUntil { AppTest.toast() == "答案错误" })
        assertTrue(UserPrefs.instance.gestureOpen == true)
        secure.v<EditText>(R.id.et_safe_answer).setText("上海")
        secure.v<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { main.topFragment is GesturePwdFragment })
        assertFalse(UserPrefs.instance.gestureOpen == true)
    }

    @Test
    fun startWithTheLockOnAsksForThePattern() {
        val user = Own.account()
        // Signs in and writes the lock preferences before the main activity starts, so the launch
        // itself meets a locked app; with appLockType 0 the test expects the verify screen on top.
        AppTest.signIn(user.get("mobile").asString, Own.PASSWORD)
        UserPrefs.instance.gesturePassword = "0124"
        UserPrefs.instance.gestureOpen = true
        UserPrefs.instance.appLockType = 0
        main = AppTest.startMain()
        assertTrue(AppTest.waitUntil { main.topFragment is GestureVerifyFragment })
        Gestures.draw(main.topFragment!!, "0124")
        assertTrue(AppTest.waitUntil { main.topFragment is MainFragment })
    }

    @Test
    fun manualLockAsksForThePatternOnALongPressOfTheMineTab() {
        main = Own.main(Own.account())
        UserPrefs.instance.gesturePassword = "0124"
        UserPrefs.instance.gestureOpen = true
        UserPrefs.instance.appLockType = 3
        val tab = main.topFragment!!.v<View>(R.id.btn_container_mine)
        val t = SystemClock.uptimeMillis()
        // Only ACTION_DOWN is sent, with no UP, and the main looper is then advanced 2.1 s, so the
        // press is still held when any long-press timeout up to that length fires.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertTrue(AppTest.waitUntil { main.topFragment is GestureVerifyFragment })
    }

    @Test
    fun shortOrWrongPasswordsAreRefused() {
        val user = Own.account()
        main = Own.main(user)
        val settings = Own.tap<SettingFragment>(main, Own.mineTab(main).v(R.id.tv_my_setting))
        val change = Own.tap<ChangePwdFragment>(main, settings.v(R.id.fl_login_password))
        change.v<EditText>(R.id.et_old_password).setText(Own.PASSWORD)
        // Seven characters; with it the submit button stays disabled, so nothing is sent.
        change.v<EditText>(R.id.et_new_password).setText("short7c")
        assertFalse(change.v<View>(R.id.btn_submit).isEnabled)
        change.v<EditText>(R.id.et_old_password).setText("notmypassword")
        change.v<EditText>(R.id.et_new_password).setText("newpassword2")
        // This time both fields are long enough and the request goes out, so the refusal comes
        // from the server's check of the old password.
        change.v<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "原密码错误" })
        // The stored password is read back unchanged from the same JsonObject the account was made
        // from.
        assertEquals(Own.PASSWORD, user.get("password").asString)
    }

    @Test
    fun paidAlbumNeedsAlbumAuth() {
        main = Own.main(Own.account("album_auth" to 0))
        val privacy = Own.tap<PrivacySettingFragment>(main, Own.mineTab(main).v(R.id.fl_privacy_setting))
        val album = Own.tap<AlbumSettingFragment>(main, privacy.v(R.id.fl_album_access))
        // Choosing paid mode only raises the dialog asking for album verification first; the mode
        // is not selected.
        album.v<View>(R.id.fl_album_pay).performClick()
        assertTrue(Own.dialogTexts().contains("请先进行相册认证"))
        assertFalse(album.v<View>(R.id.fl_album_pay).isSelected)
    }
}
