/*
 * Sends JPush's received and opened broadcasts to the app's own receivers and checks the RxBus
 * event and the activity started. Each broadcast is delivered only when the main looper is idled.
 */
package com.garlavo.liudao.receiver

import android.app.Application
import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** P1: JPush's broadcasts: a notification counts towards unread, and a tap opens the main screen with its link. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JPushCommonReceiverTest {
    @Test
    fun notificationRefreshesUnreadAndTapOpensLink() {
        val app = RuntimeEnvironment.getApplication()
        val events = ArrayList<String>()
        // Subscribing before the first broadcast is what lets the event be collected; the list
        // must then hold exactly one entry.
        RxBus.getDefault().toObservable(String::class.java).subscribe { events.add(it) }
        // setPackage limits delivery to receivers inside this app.
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("refresh_msg_unread_count"), events)

        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"link\":\"liudao://mine/fans\"}"))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertEquals("liudao://mine/fans", started.getStringExtra("link"))
        // The receiver starts the activity from a non-activity context, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
