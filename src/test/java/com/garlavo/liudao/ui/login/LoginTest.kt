/*
 * Runs each way into LoginActivity under Robolectric against the shared stub server, which holds
 * accounts, SMS codes and bindings. A test seeds a user record with account, starts the activity
 * with startLogin, which also sets the stored-login flag in UserPrefs, and drives the screens it
 * reaches with waitTop and enterSmsCode. It then checks where control went: MainActivity started,
 * a follow-up fragment on top, a toast, or fields changed on the server's record. Each test uses
 * its own phone number, so records one test leaves on the shared server never meet another.
 */
package com.garlavo.liudao.ui.login

import android.Manifest
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.LaunchApp
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.LoginActivity
import com.garlavo.liudao.ui.person.ChangePwdFragment
import com.garlavo.liudao.ui.person.ForgetPwdFragment
import com.garlavo.liudao.wxapi.WXEntryActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.renvafen.fragmentation.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** B1-B8, B21, B22: the login landing and each way in, the stored login, the channel audit, a forgotten password. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Once per class, before any test; account and the checks below read StubServer.get().
            AppTest.startServer()
        }

        /** LoginActivity as the splash screen starts it; with no stored login LoginFragment is its root. */
        fun startLogin(stored: Boolean = false): LoginActivity {
            // The app's data directory is placed before UserPrefs is written, so the flag set next
            // lands there.
            LaunchApp.placeDataDir(RuntimeEnvironment.getApplication())
            // true makes the activity take the stored-login path (b8, b21 and the ended session);
            // false starts it at the landing.
            UserPrefs.instance.userIsLogin = stored
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // Lets the calls made at start-up settle before the test looks at the screen.
            AppTest.idle(500)
            return activity
        }

        /** An account of the test's own on the server, at the given profile step (-1: done). */
        fun account(mobile: String, step: Int = -1, password: String = "pw$mobile"): JsonObject {
            val store = StubServer.get().store
            // Locking the store makes the find-or-create and the three writes one step for any
            // other code that locks the same store.
            synchronized(store) {
                // An existing record is reused, so calling again with the same number resets its
                // password, step and sex rather than adding a second user.
                val user = store.userByMobile(mobile) ?: store.newUser(mobile)
                user.addProperty("password", password)
                user.addProperty("next_step", step)
                user.addProperty("sex", 1)
                // Returns the live record, so later changes by a test (binds, channel_audit,
                // next_step) act on the server's own data.
                return user
            }
        }

        inline fun <reified T : BaseFragment> LoginActivity.waitTop(): T {
            // reified lets the check name T's class; on failure the message shows the fragment
            // that is on top instead, after up to 15000 ms.
            assertTrue("${T::class.java.simpleName} on top, not $topFragment", AppTest.waitUntil(15000) { topFragment is T })
            // Settles the transition before the fragment's views are used.
            AppTest.idle(300)
            return topFragment as T
        }

        /** Types the phone, passes the captcha and types the SMS code the server sent. */
        fun BaseFragment.enterSmsCode(mobile: String, phoneField: Int = R.id.et_user_phone) {
            find<EditText>(phoneField).setText(mobile)
            // The code is requested from the server, and the wait ends once the stub server has
            // recorded a code for that number.
            find<TextView>(R.id.tv_obtain_code).performClick()
            assertTrue(AppTest.waitUntil { StubServer.smsCode(mobile) != null })
            find<EditText>(R.id.et_check_code).setText(StubServer.smsCode(mobile))
        }

        fun LoginActivity.startedMain() =
                shadowOf(this).nextStartedActivity?.component?.className == "com.garlavo.liudao.ui.MainActivity"
    }

    @Test
    fun b1LandingShowsBannersAndOpensPasswordLogin() {
        val activity = startLogin()
        val landing = activity.waitTop<LoginFragment>()
        // The banner text is loaded after start-up, hence the wait.
        assertTrue(AppTest.waitUntil { landing.find<TextView>(R.id.tv_login_banner).text == "认识附近的人" })
        landing.find<TextView>(R.id.tv_login_pwd).performClick()
        activity.waitTop<PwdLoginFragment>()
    }

    /** One-key login with the phone's permissions granted, on a phone that reports the line number given. */
    private fun oneKeyLogin(lineNumber: String?): LoginActivity {
        val app = RuntimeEnvironment.getApplication()
        // READ_PHONE_STATE lets the app read the line number set on the TelephonyManager shadow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A null number is the case oneKeyLoginWithoutANumberFallsBackToTheCode runs.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number(lineNumber)
        val activity = startLogin()
        activity.waitTop<LoginFragment>().find<Button>(R.id.btn_login_type).performClick()
        return activity
    }

    @Test
    fun b2OneKeyLoginSignsInThePhonesOwnNumber() {
        val user = account("13900000110")
        val activity = oneKeyLogin("13900000110")
        // A successful login finishes LoginActivity after starting MainActivity.
        assertTrue(AppTest.waitUntil { activity.isFinishing })
        assertTrue(activity.startedMain())
        // The signed-in id must be the seeded account's, which shows the phone's own number was
        // used.
        assertEquals(user.get("user_id").asString, UserPrefs.instance.userId)
    }

    @Test
    fun oneKeyLoginWithoutANumberFallsBackToTheCode() {
        val activity = oneKeyLogin(null)
        activity.waitTop<CodeLoginFragment>()
        assertEquals("获取loginToken失败", AppTest.toast())
        assertFalse(UserPrefs.instance.userIsLogin)
    }

    @Test
    fun b3SmsCodeLoginOfANewPhoneStartsTheSteps() {
        val activity = startLogin()
        activity.waitTop<LoginFragment>().find<TextView>(R.id.tv_login_code).performClick()
        val page = activity.waitTop<CodeLoginFragment>()
        page.enterSmsCode("13900000101", R.id.et_login_phone)
        page.find<Button>(R.id.btn_login).performClick()
        activity.waitTop<SelectSexFragment>()
        assertTrue(UserPrefs.instance.userIsLogin)
        // A new phone is created at step 1, and the client opens SelectSexFragment for it.
        assertEquals(1, StubServer.get().store.userByMobile("13900000101")!!.get("next_step").asInt)
    }

    @Test
    fun b4PasswordLoginOpensMain() {
        account("13900000102")
        val activity = startLogin()
        activity.waitTop<LoginFragment>().find<TextView>(R.id.tv_login_pwd).performClick()
        val page = activity.waitTop<PwdLoginFragment>()
        page.find<EditText>(R.id.et_login_phone).setText("13900000102")
        page.find<EditText>(R.id.et_login_password).setText("pw13900000102")
        page.find<Button>(R.id.btn_login).performClick()
        assertTrue(AppTest.waitUntil { activity.isFinishing })
        assertTrue(activity.startedMain())
    }

    @Test
    fun b5WechatLoginOfABoundAccountOpensMain() {
        val user = account("13900000103")
        // The "code:wx-b5" entry in binds ties this account to the WeChat code used below.
        user.add("binds", JsonArray().apply { add("code:wx-b5") })
        val activity = startLogin()
        activity.waitTop<LoginFragment>().find<TextView>(R.id.tv_login_wechat).performClick()
        // The host has no WeChat client, so the tap only shows this toast; the response is handed
        // in by hand below.
        assertTrue(AppTest.waitUntil { AppTest.toast() == "您还未安装微信客户端" })
        // WeChat hands its answer to the app's WXEntryActivity.
        Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
                .onResp(SendAuth.Resp().apply { errCode = 0; code = "wx-b5" })
        assertTrue(AppTest.waitUntil { activity.isFinishing })
        assertTrue(activity.startedMain())
        assertEquals(user.get("user_id").asString, UserPrefs.instance.userId)
    }

    @Test
    fun b6QqLoginOfANewAccountAsksForAPhone() {
        val activity = startLogin()
        activity.waitTop<LoginFragment>().find<TextView>(R.id.tv_login_qq).performClick()
        val bind = activity.waitTop<BindPhoneFragment>()
        // A QQ login with no matching account carries its openId on to the phone binding screen.
        assertNotNull(bind.openId)
    }

    @Test
    fun b7BindingAPhoneToWechatSignsIn() {
        val user = account("13900000104")
        val activity = startLogin()
        activity.waitTop<LoginFragment>()
        // Code "wx-b7" is bound to no account, so the login goes on to BindPhoneFragment with that
        // code.
        Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
                .onResp(SendAuth.Resp().apply { errCode = 0; code = "wx-b7" })
        val bind = activity.waitTop<BindPhoneFragment>()
        assertEquals("wx-b7", bind.wechatCode)
        bind.enterSmsCode("13900000104")
        bind.find<Button>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { activity.isFinishing })
        // After submitting, the server's record lists the WeChat code among its binds.
        assertTrue(user.getAsJsonArray("binds").toString().contains("code:wx-b7"))
    }

    @Test
    fun b8StoredLoginOpensMainThenTheOpenStep() {
        val user = account("13900000105")
        AppTest.signIn("13900000105", "pw13900000105")
        // The step changes on the server after signing in, so the stored login must read it back
        // and open the matching screen, SelectBirthdayFragment.
        user.addProperty("next_step", 3)
        val activity = startLogin(stored = true)
        assertTrue(activity.startedMain())
        activity.waitTop<SelectBirthdayFragment>()
    }

    @Test
    fun b21ChannelAuditFormIsSubmittedToTheStaff() {
        val user = account("13900000106")
        AppTest.signIn("13900000106", "pw13900000106")
        // A pending audit: is_examine_data 0 keeps the form showing; afterwards it must be 1.
        user.add("channel_audit", JsonObject().apply {
            addProperty("is_examine_data", 0); addProperty("channel_examine", 0); addProperty("msg", "渠道审核中")
        })
        val activity = startLogin(stored = true)
        val page = activity.waitTop<ChannelCheckFragment>()
        // The audit's image is served from the stub server's files.
        assertTrue(page.checkImage!!.startsWith(StubServer.get().url + "files/"))
        // The location is fed straight to the page's listener; city and district are joined into
        // "北京市朝阳区" on the server's record.
        page.onLocationChanged(com.amap.api.location.AMapLocation("lbs").apply { errorCode = 0; city = "北京市"; district = "朝阳区" })
        page.find<EditText>(R.id.et_app_channel).setText("应用商店")
        page.find<EditText>(R.id.et_find_describe).setText("朋友推荐")
        page.find<Button>(R.id.btn_submit).performClick()
        // The screen of a submitted audit: the audit's image in place of the form, no refusal.
        assertTrue(AppTest.waitUntil { page.find<View>(R.id.iv_check_image).visibility == View.VISIBLE })
        assertEquals(View.GONE, page.find<View>(R.id.ll_channel_edit).visibility)
        assertEquals("北京市朝阳区", user.getAsJsonObject("channel_examine").get("city").asString)
        assertEquals(1, user.getAsJsonObject("channel_audit").get("is_examine_data").asInt)
    }

    @Test
    fun b22ForgottenPasswordIsReset() {
        val user = account("13900000107")
        val main = AppTest.signedInMain("13900000107", "pw13900000107")
        // The forgotten-password screen is reached from inside MainActivity, through the
        // change-password route.
        val change = AppTest.open(main, "liudao://password/change") as ChangePwdFragment
        change.find<TextView>(R.id.tv_forget_pwd).performClick()
        assertTrue(AppTest.waitUntil { main.topFragment is ForgetPwdFragment })
        AppTest.idle(300)
        val page = main.topFragment as ForgetPwdFragment
        page.enterSmsCode("13900000107")
        page.find<EditText>(R.id.et_new_password).setText("newpass107")
        page.find<Button>(R.id.btn_submit).performClick()
        // The reset is checked on the server's record, not on the client.
        assertTrue(AppTest.waitUntil { user.get("password").asString == "newpass107" })
    }

    @Test
    fun wrongCredentialsAreShownAndKeepTheScreen() {
        account("13900000108")
        val activity = startLogin()
        activity.waitTop<LoginFragment>().find<TextView>(R.id.tv_login_pwd).performClick()
        val pwd = activity.waitTop<PwdLoginFragment>()
        pwd.find<EditText>(R.id.et_login_phone).setText("13900000108")
        pwd.find<EditText>(R.id.et_login_password).setText("wrong")
        pwd.find<Button>(R.id.btn_login).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "账号或密码错误" })
        pwd.find<TextView>(R.id.tv_login_code).performClick()
        val code = activity.waitTop<CodeLoginFragment>()
        code.enterSmsCode("13900000108", R.id.et_login_phone)
        // A wrong code overwrites the one enterSmsCode typed, so the server refuses the login.
        code.find<EditText>(R.id.et_check_code).setText("000000x")
        code.find<Button>(R.id.btn_login).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "验证码错误" })
        assertTrue(activity.topFragment is CodeLoginFragment)
        assertFalse(UserPrefs.instance.userIsLogin)
    }

    @Test
    fun codeLoginChecksThePhoneBeforeTheCaptcha() {
        val activity = startLogin()
        activity.waitTop<LoginFragment>().find<TextView>(R.id.tv_login_code).performClick()
        val page = activity.waitTop<CodeLoginFragment>()
        // With no phone typed, only a toast follows; a five-digit number gets another toast, and
        // no SMS code is recorded for it.
        page.find<TextView>(R.id.tv_obtain_code).performClick()
        assertEquals("请填写您的手机号码", AppTest.toast())
        page.find<EditText>(R.id.et_login_phone).setText("12345")
        page.find<TextView>(R.id.tv_obtain_code).performClick()
        assertEquals("请填写正确手机号码", AppTest.toast())
        assertEquals(null, StubServer.smsCode("12345"))
    }

    @Test
    fun endedSessionLogsOutToTheLanding() {
        account("13900000109")
        AppTest.signIn("13900000109", "pw13900000109")
        // the server ends the session (another device signed in)
        StubServer.get().store.login(StubServer.get().store.userByMobile("13900000109")!!)
        val activity = startLogin(stored = true)
        assertTrue(AppTest.waitUntil { activity.topFragment is LoginFragment })
        assertFalse(UserPrefs.instance.userIsLogin)
    }
}
