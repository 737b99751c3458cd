package com.garlavo.liudao.ui.sand.home

import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** D1-D8: another user's home page, reached by liudao://user/home as the list screens open it. */
@RunWith(RobolectricTestRunner::class)
class UserHomeTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }
    }

    @Test
    fun d1HomePageShowsTheUser() {
        val home = AppTest.open(AppTest.signedInMain(), "liudao://user/home", "user_id" to "10002")
        assertTrue(home is UserHomeFragment)
        assertTrue(AppTest.waitUntil { home.find<TextView>(R.id.tv_user_name).text == "用户二" })
    }
}
