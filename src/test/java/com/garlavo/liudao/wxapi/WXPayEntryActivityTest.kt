/*
 * Checks the hand-off from WeChat Pay's entry activity to the payment WXPayManager holds as
 * pending. The test registers a callback that records which outcome fires. It then gives the
 * activity a non-payment response, which changes nothing and leaves it open. Last it sends a
 * PayResp with the cancel code, which must produce exactly one onCancel and finish the activity.
 */
package com.garlavo.liudao.wxapi

import android.app.Application
import com.garlavo.liudao.WXPayManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** P4: WeChat Pay's answer reaches the payment that is waiting for it; other answers leave the screen open. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WXPayEntryActivityTest {
    @Test
    fun forwardsThePayResultToThePendingPayment() {
        val results = ArrayList<String>()
        // pay stores this callback as the pending one, and each branch appends its own word so the
        // test sees exactly which outcome fired and how often.
        WXPayManager.instance.pay(object : WXPayManager.PayCallback {
            override fun onSuccess() { results.add("success") }
            override fun onError(error_code: Int) { results.add("error") }
            override fun onAuthDenied() { results.add("denied") }
            override fun onCancel() { results.add("cancel") }
            override fun onUnknown() { results.add("unknown") }
        })
        // The SDK decodes WeChat's intent and hands the activity the response.
        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
        // A sign-in response is not a payment answer: it reaches no callback (results stays empty
        // until the next step) and the screen stays open.
        activity.onResp(SendAuth.Resp().apply { errCode = 0 })
        assertFalse(activity.isFinishing)
        // The SDK's code -2 means the user cancelled, so only onCancel runs, and the activity
        // closes after forwarding it.
        activity.onResp(PayResp().apply { errCode = -2 })
        assertEquals(listOf("cancel"), results)
        assertTrue(activity.isFinishing)
    }
}
