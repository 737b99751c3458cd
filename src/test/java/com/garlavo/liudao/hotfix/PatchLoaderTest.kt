/*
 * Publishes a few bytes as a patch file on the stub server and runs the patch executor with a
 * loader pointed at that URL and an expected MD5. It then checks the patch folder and the staged
 * file. Both tests share publishAndRun and differ only in the MD5 they pass.
 */
package com.garlavo.liudao.hotfix

import android.app.Application
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.stubserver.WebEndpoints
import com.meituan.robust.PatchExecutor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.math.BigInteger
import java.nio.file.Files
import java.security.MessageDigest

/** Q2: the patch the server publishes is downloaded into the patch folder and, if its MD5 holds, staged for loading. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PatchLoaderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bytes = "patch-1".toByteArray()

    private fun publishAndRun(md5: String) {
        val dir = Files.createTempDirectory("files").toFile()
        File(dir, "p1.patch").writeBytes(bytes)
        // The stub server serves files from the folder named by this property, so it is set before
        // the executor starts and cleared once join returns.
        System.setProperty(WebEndpoints.FILES_PROPERTY, dir.path)
        val url = StubServer.start() + "files/p1.patch"
        // What AppPatchLoader starts when getpatch answers with a file.
        val executor = PatchExecutor(app, PatchLoader("1", md5, url), PatchResultCallback("1", "fix"))
        executor.start()
        // The executor runs on its own thread; join waits up to 10 seconds for the download and
        // the staging.
        executor.join(10_000)
        System.clearProperty(WebEndpoints.FILES_PROPERTY)
    }

    private val staged get() = File(app.cacheDir, "robust/patch")

    @Test
    fun downloadsAndStagesThePublishedPatch() {
        // A positive BigInteger drops leading zeros, so the format pads to 32 hex digits; a digest
        // starting with byte 0x0a would otherwise print as 31 characters.
        val md5 = String.format("%1$032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)))
        publishAndRun(md5)
        assertArrayEquals(bytes, File(app.getDir("patch", 0), md5).readBytes())
        assertTrue(staged.exists())
    }

    @Test
    fun aPatchWhoseMd5DiffersIsNotStaged() {
        publishAndRun("0".repeat(32))
        assertTrue(File(app.getDir("patch", 0), "0".repeat(32)).exists())
        assertFalse(staged.exists())
    }
}
