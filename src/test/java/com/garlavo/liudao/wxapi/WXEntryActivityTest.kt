/*
 * Checks that a successful WeChat sign-in response handed to the entry activity is broadcast on
 * RxBus as a ValueHolder carrying the auth code, and that the activity then finishes.
 */
package com.garlavo.liudao.wxapi

import android.app.Application
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.ValueHolder
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** P3: WeChat's sign-in answer hands its code to the waiting login, then the screen closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WXEntryActivityTest {
    @Test
    fun authCodeReachesLogin() {
        val codes = ArrayList<String?>()
        // Subscribing before the response arrives lets the posted code be captured; the assertion
        // right after onResp relies on the bus delivering on the calling thread.
        RxBus.getDefault().toObservable(ValueHolder::class.java).subscribe { codes.add(it.value) }
        // The SDK decodes WeChat's intent and hands the activity the response.
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        // An errCode of 0 is the SDK's success code, so the code field is the value forwarded.
        activity.onResp(SendAuth.Resp().apply { errCode = 0; code = "wx-code-1" })
        assertEquals(listOf("wx-code-1"), codes)
        assertTrue(activity.isFinishing)
    }
}
