/*
 * Runs the app under Robolectric with native graphics so that views draw real pixels. launch
 * places the data folder and takes the launcher intent, then loops: build and resume that
 * activity, let the looper run, screenshot it, and follow the next activity it started.
 * AppTest.signIn also calls placeDataDir, so both share its fresh-install rule.
 */
package com.garlavo.liudao

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.garlavo.liudao.stubserver.StubServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * The start command (README): starts the server stand-in, then the app as Android would (the Application,
 * then the launcher activity), follows the activities it starts and saves a screenshot of each (with the
 * dialog it shows, if any) under target/screenshots. Not a test of its own: its name matches no surefire
 * include, so `mvn test` leaves it out; run it with `mvn -o -q test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    companion object {
        /** The server stand-in comes up before the Application is created (Robolectric creates it per test). */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            println("LaunchApp: server stand-in at " + StubServer.start())
        }

        /**
         * The host's part of a phone: the app's data folder where Android places it
         * (/data/user/0/<package>), so the app's cache folder is where a phone has it. The folder starts empty,
         * as on a fresh install: nothing a former test or run stored there carries over (a second call in the
         * same test keeps it).
         */
        fun placeDataDir(app: Application) {
            val dataDir = File("/data/user/0/" + app.packageName)
            // A new test's Application still points at a different folder, so the first call
            // deletes the old contents. A second call in the same test finds the path already set
            // and keeps the folder.
            if (app.applicationInfo.dataDir != dataDir.path) dataDir.deleteRecursively()
            app.applicationInfo.dataDir = dataDir.path
            // The base context keeps its own data-folder fields in its package info object, so
            // those cached fields are rewritten too; otherwise file calls would still use the old
            // path.
            val loadedApk = ReflectionHelpers.getField<Any>(app.baseContext, "mPackageInfo")
            ReflectionHelpers.setField(loadedApk, "mDataDirFile", dataDir)
            ReflectionHelpers.setField(loadedApk, "mDataDir", dataDir.path)
            // The cache folder is worked out again from the data folder on its next use.
            ReflectionHelpers.setField(app.baseContext, "mCacheDir", null)
        }
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        placeDataDir(app)
        // The defaults are 3000 ms of looper time per screen and 3 hops. The loop runs while n <=
        // hops, so 3 hops allow up to four screenshots.
        val idleMs = System.getProperty("launch.idleMs", "3000").toLong()
        val hops = System.getProperty("launch.hops", "3").toInt()
        // Null when the app has no launcher activity, in which case no screen is started.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var n = 0
        while (intent != null && n <= hops) {
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // Advances the looper clock rather than real time, so posts delayed by up to idleMs
            // run here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMs))
            println("LaunchApp: ${cls.name} -> ${screenshot(activity, n)}")
            // Takes the next activity this one started and removes it from the record; null ends
            // the loop.
            intent = shadowOf(activity).nextStartedActivity
            n++
        }
    }

    private fun screenshot(activity: Activity, n: Int): File {
        val name = "launch-$n-${activity.javaClass.simpleName}"
        // The latest dialog may belong to an earlier screen, so it is saved only while it is still
        // showing.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) save(dialog.window!!.decorView, "$name-dialog")
        return save(activity.window.decorView, name)
    }

    private fun save(root: View, name: String): File {
        // createBitmap rejects a zero width or height, so a view that was never laid out gives a 1
        // by 1 image instead of an exception.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory the run starts in.
        val file = File("target/screenshots/$name.png")
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
