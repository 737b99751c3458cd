package com.garlavo.liudao.ui.main

import com.garlavo.liudao.AppTest
import com.garlavo.liudao.ui.home.DiscoverFragment
import com.garlavo.liudao.ui.home.HomeFragment
import com.garlavo.liudao.ui.home.MineFragment
import com.garlavo.liudao.ui.home.MsgFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A5, A6: the main shell of a signed-in start. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }
    }

    @Test
    fun signedInStartShowsFourTabs() {
        val main = AppTest.top(AppTest.signedInMain())
        assertTrue(main is MainFragment)
        assertEquals(listOf(HomeFragment::class.java, DiscoverFragment::class.java, MsgFragment::class.java, MineFragment::class.java),
                main!!.childFragmentManager.fragments.map { it.javaClass })
    }
}
