/*
 * Checks what MainActivity does after a signed-in start: the tab fragments it builds, where link
 * extras and IM notification payloads lead, and the background work it runs. Each test signs in
 * through AppTest against the StubServer started once per class. It then watches server records
 * through me(), app-wide state in LiuDaoApplication and LocalDataCache, and Robolectric shadows
 * for alarms, content observers, started activities and started services. Tests that change shared
 * server records, such as the config display, the version or team_gift_limit, put them back in
 * finally so later tests do not see the change.
 */
package com.garlavo.liudao.ui.main

import android.app.AlarmManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.service.AppUpdateService
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.LoginActivity
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.home.DiscoverFragment
import com.garlavo.liudao.ui.home.HomeFragment
import com.garlavo.liudao.ui.home.MineFragment
import com.garlavo.liudao.ui.home.MsgFragment
import com.garlavo.liudao.ui.sand.fans.MyFansFragment
import com.garlavo.liudao.ui.web.WebFragment
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A5-A11, P2, P5, Q1: the main shell of a signed-in start and what it runs in the background. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }
    }

    /**
     * Reads the Robolectric application afresh on each use, as each test gets its own.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Fetches user one's server record on every call, so the waits below see the server's latest
     * writes.
     */
    private fun me() = StubServer.get().store.userByMobile(AppTest.USER1)

    @Test
    fun signedInStartShowsFourTabs() {
        val main = AppTest.top(AppTest.signedInMain())
        assertTrue(main is MainFragment)
        // Lists the fragments in the order the tab container holds them: home, discover, messages,
        // mine.
        assertEquals(listOf(HomeFragment::class.java, DiscoverFragment::class.java, MsgFragment::class.java, MineFragment::class.java),
                main!!.childFragmentManager.fragments.map { it.javaClass })
    }

    /** A5: the "link" extra opens its screen over the tabs; a later intent's http link opens the web page. */
    @Test
    fun linkExtraAndNewIntentOpenTheirScreens() {
        // Signed in before the activity is built, so it starts on the tabs and not the login.
        AppTest.signIn()
        val intent = Intent(app, MainActivity::class.java).putExtra("link", "liudao://mine/fans")
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        assertTrue(AppTest.waitUntil { activity.topFragment is MyFansFragment })
        // newIntent delivers the second link to the running activity instead of starting another
        // one.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("link", "https://example.com/notice"))
        assertTrue(AppTest.waitUntil { activity.topFragment is WebFragment })
        // The web page gets the link unchanged as its url argument.
        assertEquals("https://example.com/notice", activity.topFragment.arguments?.getString("url"))
    }

    /** P2: tapping an IM notification opens the link its push payload carries. */
    @Test
    fun imNotificationTapOpensPayloadLink() {
        AppTest.signIn()
        val message = MessageBuilder.createTextMessage("10002", SessionTypeEnum.P2P, "hi")
        message.pushPayload = mapOf<String, Any>("link" to "liudao://mine/fans")
        val intent = Intent(app, MainActivity::class.java)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", arrayListOf(message))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertTrue(AppTest.waitUntil { activity.topFragment is MyFansFragment })
    }

    /** A7: the first show of the tabs loads app config, privileges, staff, unread counts and the next splash advert. */
    @Test
    fun startupPreloadKeepsWhatOtherScreensRead() {
        AppTest.signedInMain()
        val app = LiuDaoApplication.instance
        // All four pieces load in the background, so the test waits for them together.
        assertTrue(AppTest.waitUntil {
            app.appConfig?.display != null && app.privilegeInfo != null && app.helpServices != null
                    && LocalDataCache.getSplashAd()?.uid == "1"
        })
        assertNotNull(app.msgUnread)
    }

    /** A8, P5: the hourly privilege alarm is set, and when it goes off the privileges load again. */
    @Test
    fun privilegeAlarmReloadsPrivileges() {
        AppTest.signedInMain()
        assertTrue(AppTest.waitUntil { LiuDaoApplication.instance.privilegeInfo != null })
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Picks the one alarm whose PendingIntent carries the privilege update action; single
        // fails if there are none or several.
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == "com.garlavo.liudao.update_privilege" }
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval)
        // Cleared first, so the check below can only pass if firing the alarm loads the privileges
        // again.
        LiuDaoApplication.instance.privilegeInfo = null
        alarm.operation!!.send()
        assertTrue(AppTest.waitUntil { LiuDaoApplication.instance.privilegeInfo != null })
    }

    /** A9: a screenshot taken in the app is reported, and the server's warning shows. */
    @Test
    fun screenshotIsReportedAndWarned() {
        AppTest.signedInMain()
        // The count before the screenshot, or 0 if the record has none yet.
        val shots = me().get("screenshot_num")?.asInt ?: 0
        val resolver = shadowOf(app.contentResolver)
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // The app registers its gallery observer after start, so the insert waits until it exists.
        assertTrue(AppTest.waitUntil { resolver.getContentObservers(uri).isNotEmpty() })
        // What the system does when a screenshot lands in the gallery: the row, then the change notice (the
        // host's media store keeps the row only).
        app.contentResolver.insert(uri, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_20261214.png")
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Screenshots/")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        })
        // Delivers the change to the app's only observer on the gallery's URI.
        resolver.getContentObservers(uri).single().dispatchChange(false, uri)
        // The report adds one to the server's count, for example from 0 to 1.
        assertTrue(AppTest.waitUntil { me().get("screenshot_num")?.asInt == shots + 1 })
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("违规警告", dialog.findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        // The warning text comes from the server seed, not from the app.
        assertEquals(StubServer.get().store.seed.get("screenshot_warning").asString,
                dialog.findViewById<TextView>(R.id.tv_dialog_message).text.toString())
    }

    /** A10: on the first return to the home tab the 1-on-1 gift prompt shows once, and its amount is saved. */
    @Test
    fun firstReturnHomeAsksForTeamGiftAmount() {
        val display = StubServer.get().store.obj("config").getAsJsonObject("display")
        display.addProperty("team_setting_pop", 1)
        // The limit before the prompt, or 3 if the record has none.
        val before = me().get("team_gift_limit")?.asInt ?: 3
        try {
            val activity = AppTest.signedInMain()
            // Marks the prompt as not yet shown, so the return to home is allowed to ask.
            UserPrefs.instance.firstTeamP2pSetting = true
            // The prompt follows the server config, so the tabs are switched only after the app
            // has loaded team_setting_pop as 1.
            assertTrue(AppTest.waitUntil { LiuDaoApplication.instance.appConfig?.display?.team_setting_pop == 1 })
            val main = AppTest.top(activity)!!
            // Leaving for discover and coming back to index counts as the first return home.
            main.view!!.findViewById<android.view.View>(R.id.btn_container_discover).performClick()
            main.view!!.findViewById<android.view.View>(R.id.btn_container_index).performClick()
            assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("最低礼物数", dialog.findViewById<TextView>(R.id.tv_dialog_title).text.toString())
            // One tap on plus raises the amount by one, so a limit of 3 is saved as 4.
            dialog.findViewById<android.view.View>(R.id.btn_amount_plus).performClick()
            dialog.findViewById<android.view.View>(R.id.btn_dialog_positive).performClick()
            assertTrue(AppTest.waitUntil { me().get("team_gift_limit")?.asInt == before + 1 })
            assertTrue("asked once", AppTest.waitUntil { !UserPrefs.instance.firstTeamP2pSetting })
        } finally {
            display.addProperty("team_setting_pop", 0)
            me().addProperty("team_gift_limit", before)
        }
    }

    /** A11: an answer with code 101 (the session has ended) logs out and goes back to login. */
    @Test
    fun code101LogsOutToLogin() {
        val activity = AppTest.signedInMain()
        // Replaces the token with one the server does not know, so the next request gets the 101
        // answer.
        UserPrefs.instance.userToken = "ended-session"
        // This bus event leads to a server call with the replaced token.
        RxBus.getDefault().post("vip_open_success")
        assertTrue(AppTest.waitUntil { !UserPrefs.instance.userIsLogin })
        // The logout starts LoginActivity and finishes the main activity.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertTrue(activity.isFinishing)
    }

    /** Q1: a start that finds a newer version offers it; "update now" starts the download of the server's package. */
    @Test
    fun newerVersionIsOfferedAndDownloadStarts() {
        val version = StubServer.get().store.obj("version")
        // A deep copy, so the fields can be put back after the test.
        val old = version.deepCopy()
        version.addProperty("version", "9.9.9")
        // startServer returns the server's base URL, and the package is served from its files
        // path.
        version.addProperty("update_url", AppTest.startServer() + "files/liudao.apk")
        try {
            // Storage permissions are granted up front, so "update now" starts the download with
            // no permission prompt.
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val activity = AppTest.signedInMain()
            assertTrue(AppTest.waitUntil {
                // The dialog shows the offered version with a leading "v".
                ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_app_version)?.text?.toString() == "v9.9.9"
            })
            ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_dialog_positive).performClick()
            AppTest.idle(200)
            // The download runs in AppUpdateService, which gets the package URL in its
            // download_url extra.
            val download = shadowOf(activity).nextStartedService
            assertEquals(AppUpdateService::class.java.name, download?.component?.className)
            assertEquals(version.get("update_url").asString, download.getStringExtra("download_url"))
        } finally {
            // Puts each original field back into the same version object the server serves.
            for (key in old.keySet()) version.add(key, old.get(key))
        }
    }
}
