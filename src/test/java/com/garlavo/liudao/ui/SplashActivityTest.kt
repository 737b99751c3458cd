package com.garlavo.liudao.ui

import android.os.Looper
import android.widget.Button
import com.garlavo.liudao.LaunchApp
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import org.junit.Assert.assertEquals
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

/** A1: the first start shows the agreement, and accepting it goes on to login. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StubServer.start()
        }
    }

    @Test
    fun firstRunShowsAgreementThenLogin() {
        LaunchApp.placeDataDir(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog != null && dialog.isShowing)
        dialog.findViewById<Button>(R.id.btn_dialog_positive).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }
}
