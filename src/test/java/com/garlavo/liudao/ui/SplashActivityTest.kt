/*
 * Builds SplashActivity under Robolectric and advances the main looper's clock with idleFor so the
 * screen's delayed steps run. It then reads the dialog shown or the activity started. Before
 * building the screen, each test sets what the screen reads: the first-run flag, a signed-in user,
 * a kept splash advert or an install link in the intent data. The stub server is started once for
 * the class.
 */
package com.garlavo.liudao.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.LaunchApp
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.model.table.SplashAdTable
import com.garlavo.liudao.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A1-A4: the launcher screen: agreement, environment check, splash advert, install attribution. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StubServer.start()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * idleFor moves the looper clock by ms and runs every task due in that time, so a wait longer
     * than a screen's delay lets that step happen.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun firstRunShowsAgreementThenLogin() {
        // Unlike the A2 test, this one places the data folder first, and the screen goes on to the
        // agreement instead of the exit dialog.
        LaunchApp.placeDataDir(app)
        UserPrefs.instance.appFirstRun = true
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleFor(1000)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog != null && dialog.isShowing)
        dialog.findViewById<Button>(R.id.btn_dialog_positive).performClick()
        // After the agreement is accepted, 5 seconds is long enough for the screen's next delayed
        // step to start login.
        idleFor(5000)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    /** A2: a cache folder outside the app's data path (not where a phone puts it) ends at the exit dialog. */
    @Test
    fun unsafeEnvironmentShowsExitDialog() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleFor(1000)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("当前运行环境不安全", dialog.findViewById<TextView>(R.id.tv_dialog_message).text.toString())
        dialog.findViewById<Button>(R.id.btn_dialog_positive).performClick()
        assertTrue(activity.isFinishing)
        // The exit button finishes the activity without starting any other screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** A3: a signed-in start with a kept advert shows it with its countdown; skip goes on to the main screen. */
    @Test
    fun signedInStartShowsSplashAdAndSkipOpensMain() {
        AppTest.signIn()
        UserPrefs.instance.appFirstRun = false
        LocalDataCache.saveSplashAd(SplashAdTable("ad-a3", "", "", "广告", "liudao://mine/fans"))
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleFor(1300)
        val countDown = activity.findViewById<TextView>(R.id.tv_count_down)
        assertEquals(View.VISIBLE, countDown.visibility)
        // At 1300 ms the countdown still shows 3.
        assertEquals("跳过 3", countDown.text.toString())
        countDown.performClick()
        idleFor(700)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next?.component?.className)
        // Skipping does not pass the advert's link on; only the main screen is opened.
        assertNull(next.getStringExtra("link"))
        idleFor(3000)
        // Three more seconds cover the rest of the countdown; had it kept running, a second start
        // would be queued here.
        assertNull("the countdown stopped", shadowOf(activity).nextStartedActivity)
    }

    /** A4: a start from an install link keeps its channel and invite code, then opens login. */
    @Test
    fun wakeUpLinkKeepsChannelAndInviteCode() {
        LaunchApp.placeDataDir(app)
        UserPrefs.instance.appFirstRun = false
        val intent = Intent(app, SplashActivity::class.java)
                .setData(Uri.parse("https://example.com/open?channelCode=huawei&invite_code=AB12"))
        val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        idleFor(1100)
        // The channelCode query parameter ends up in shareUrl and invite_code in upgradeUrl on the
        // application instance.
        assertEquals("huawei", LiuDaoApplication.instance.shareUrl)
        assertEquals("AB12", LiuDaoApplication.instance.upgradeUrl)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }
}
