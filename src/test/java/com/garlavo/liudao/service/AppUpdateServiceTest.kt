/*
 * Serves a generated package from a temporary folder and starts AppUpdateService with its URL and
 * version. It then polls the main looper until the service asks to start an install, and checks
 * the intent and the saved bytes.
 */
package com.garlavo.liudao.service

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.stubserver.WebEndpoints
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files

/** Q1: the update service downloads the package the server publishes into the apk cache and asks to install it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUpdateServiceTest {
    @Test
    fun downloadsThePackageAndStartsTheInstall() {
        val app = RuntimeEnvironment.getApplication()
        // Every byte value repeats through the 250 000 bytes, so a truncated or reordered download
        // fails the byte comparison.
        val bytes = ByteArray(250_000) { it.toByte() }
        val dir = Files.createTempDirectory("files").toFile()
        File(dir, "liudao.apk").writeBytes(bytes)
        System.setProperty(WebEndpoints.FILES_PROPERTY, dir.path)
        // What AppUpdateChecker starts once the user agrees to update.
        val intent = Intent(app, AppUpdateService::class.java)
                .putExtra("download_url", StubServer.start() + "files/liudao.apk")
                .putExtra("app_version", "1.4.0")
        // startCommand(0, 1) passes no flags and start id 1, running onStartCommand as a system
        // start would.
        Robolectric.buildService(AppUpdateService::class.java, intent).create().startCommand(0, 1)

        var install: Intent? = null
        val end = System.currentTimeMillis() + 10_000
        // Each pass sleeps 50 ms and idles the main looper so work the service posted to it can
        // run; after 10 seconds the loop gives up and the null check below reports it.
        while (install == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            install = shadowOf(app).nextStartedActivity
        }
        System.clearProperty(WebEndpoints.FILES_PROPERTY)
        assertNotNull(install)
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The saved name puts the app_version extra into liudao_v1.4.0.apk under the apk folder of
        // the external cache.
        assertArrayEquals(bytes, File(app.externalCacheDir, "apk/liudao_v1.4.0.apk").readBytes())
    }
}
