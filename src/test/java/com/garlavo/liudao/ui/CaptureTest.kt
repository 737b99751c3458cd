/*
 * Drives the capture, video cut and avatar crop screens through Robolectric, answering every
 * activity started for result by hand. installCamera makes an action resolvable so the capture
 * screen can launch a camera app. press sends a down and an up touch to the shutter some
 * milliseconds apart. answer builds the started screen from its intent, lets the test act on it,
 * waits for it to finish and passes its result back to the caller. A short press yields a photo
 * and a long press a video, reported as output_type 1 and 2.
 */
package com.garlavo.liudao.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.ui.person.EditAvatarFragment
import com.renvafen.widget.AppTitleBar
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
import java.io.File

/**
 * The capture, video cut and avatar crop screens as their callers use them. The camera is the device's: the
 * test stands in for the camera app the capture screen opens, answering with a photo or a clip.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }
    }

    /** A camera app on the host for the action, as a phone has one. */
    private fun installCamera(action: String) {
        // Both registrations are needed: the resolve info lets the action resolve, and adding the
        // component lets the package manager know the activity exists.
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "host.camera"; name = "host.camera.Camera" }
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(action), info)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addActivityIfNotPresent(ComponentName("host.camera", "host.camera.Camera"))
    }

    /** Presses the shutter for ms. */
    private fun press(capture: Activity, ms: Long) {
        val shutter = capture.findViewById<View>(R.id.iv_capture)
        val down = SystemClock.uptimeMillis()
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Both events share the down time, and the up event's time is later by ms, so the shutter
        // sees a press of that length.
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** Runs the activity the caller started for result and hands its answer back to the caller. */
    private fun <A : Activity> answer(caller: Activity, type: Class<A>, drive: (A) -> Unit) {
        // nextStartedActivityForResult takes the entry off the shadow's queue, so each call to
        // answer consumes one started screen, in the order they were started.
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        val screen = Robolectric.buildActivity(type, started.intent).setup().get()
        drive(screen)
        AppTest.waitUntil { screen.isFinishing }
        // The result goes back with the original request intent, which is how Robolectric finds
        // the request code the caller used.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        AppTest.idle()
    }

    @Test
    fun avatarEditTakesAPhotoCropsItAndKeepsTheCroppedFile() {
        installCamera(MediaStore.ACTION_IMAGE_CAPTURE)
        val activity = AppTest.signedInMain()
        val edit = AppTest.open(activity, "liudao://edit/avatar") as EditAvatarFragment
        val titleBar = edit.find<AppTitleBar>(R.id.title_bar)
        (AppTitleBar::class.java.getDeclaredField("rightTitleView").apply { isAccessible = true }.get(titleBar) as View).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_photo_camera).performClick()

        var photo: File? = null
        answer(activity, GLCaptureActivity::class.java) { capture ->
            press(capture, 100)
            val camera = shadowOf(capture).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK,
                    Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)))
            assertEquals(1, shadowOf(capture).resultIntent.getIntExtra("output_type", 0))
            photo = File(shadowOf(capture).resultIntent.getStringExtra("output_path")!!)
            assertTrue(photo!!.length() > 0)
        }
        // The crop screen must receive the captured photo's file URI; the checks after it show the
        // cropped file and the original photo are kept apart.
        answer(activity, CropAvatarActivity::class.java) { crop ->
            assertEquals(Uri.fromFile(photo), crop.intent.getParcelableExtra<Uri>("com.kevin.crop.InputUri"))
        }
        val cropped = File(edit.avatarPath!!)
        assertTrue(cropped.length() > 0)
        assertEquals(photo!!.path, edit.originPath)
    }

    /** Dragging the end of the kept range leftwards moves the end; the start stays where it was. */
    @Test
    fun draggingTheEndOfTheRangeMovesTheEnd() {
        val app = RuntimeEnvironment.getApplication()
        val cut = Robolectric.buildActivity(VideoCutActivity::class.java,
                Intent(app, VideoCutActivity::class.java).putExtra("video_duration", 10000L)).setup().get()
        AppTest.idle()
        val bar = cut.findViewById<View>(R.id.video_cut_time_view)
        val down = SystemClock.uptimeMillis()
        // The drag starts on the right edge, where the end of the range is, and stops at 45% of
        // the width; with the start untouched, the label reports the kept span.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.width.toFloat(), 0f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, bar.width * 0.45f, 0f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, bar.width * 0.45f, 0f, 0))
        assertEquals("已选取4秒", cut.findViewById<TextView>(R.id.tv_cut_duration).text.toString())
    }

    /** A held shutter records; the clip goes through the cut screen, and the cut file is what the caller gets. */
    @Test
    fun aRecordedClipIsCutBeforeItIsHandedBack() {
        installCamera(MediaStore.ACTION_VIDEO_CAPTURE)
        val app = RuntimeEnvironment.getApplication()
        // The 2048 bytes cycle through byte values, so the output comparison checks content and
        // not only length.
        val clip = File(app.cacheDir, "camera-clip.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val capture = Robolectric.buildActivity(GLCaptureActivity::class.java,
                Intent(app, GLCaptureActivity::class.java).putExtra("capture_type", 0)).setup().get()
        // A press held for 800 ms, unlike the 100 ms tap in the avatar test, makes the capture
        // screen ask for video.
        press(capture, 800)
        val camera = shadowOf(capture).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.action)
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        answer(capture, VideoCutActivity::class.java) { cut ->
            cut.findViewById<View>(R.id.tv_cut_done).performClick()
        }
        assertEquals(2, shadowOf(capture).resultIntent.getIntExtra("output_type", 0))
        val out = File(shadowOf(capture).resultIntent.getStringExtra("output_path")!!)
        // The cut file sits at a different path with the same bytes, because done was pressed
        // without moving either end.
        assertTrue(out.path != clip.path && out.readBytes().contentEquals(clip.readBytes()))
    }
}
