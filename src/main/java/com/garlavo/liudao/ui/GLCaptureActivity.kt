/*
 * Drives capture through the system camera apps. onStartTouch turns a release into shoot or
 * record, and open starts the camera intent, or posts a task when no app handles it.
 * onActivityResult routes replies by request code: 1 for a photo, 2 for a video, 12 for the reply
 * of VideoCutActivity. Every successful path ends in answer. The ticker is disposed on each
 * result, and onDestroy clears both the ticker and the Handler's posted tasks.
 */
package com.garlavo.liudao.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The capture screen: a tap on the shutter takes a photo, holding it records a video ("capture_type" 0 both,
 * 1 photo only, 2 video only; "record_duration" the longest video in ms, "video_cut" whether a video goes on to
 * VideoCutActivity, "start_front" the front camera). The camera is the device's: the shot comes from the
 * camera app the system resolves, and is written to a file of this screen's own. It answers "output_type"
 * (1 photo, 2 video) and "output_path"; a cancelled or failed capture answers RESULT_CANCELED.
 */
class GLCaptureActivity : Activity() {
    /**
     * Read from the intent on each access. A value other than 0, 1 or 2 shows the tip for 0, but
     * onStartTouch treats it like 1 and always shoots.
     */
    private val captureType get() = intent.getIntExtra("capture_type", 0)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * eventTime of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a hold.
     */
    private var pressedAt = 0L
    private var ticker: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gl_capture)
        findViewById<View>(R.id.iv_capture).setOnTouchListener(GLCaptureTouchListener(this))
        findViewById<TextView>(R.id.tv_capture_tip).text = when (captureType) {
            1 -> "轻触拍照"
            2 -> "长按摄像"
            else -> "轻触拍照，长按摄像"
        }
    }

    /** The shutter: a press of half a second or more records (where video is allowed), a shorter one shoots. */
    fun onStartTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> pressedAt = event.eventTime
            MotionEvent.ACTION_UP -> {
                // Down at 1000 ms and up at 1600 ms gives 600, a hold. Type 0 records on a hold
                // and shoots on a tap, type 2 records on every release, and type 1 always shoots;
                // other actions are ignored but still consumed.
                val long = event.eventTime - pressedAt >= 500
                if (captureType == 2 || (captureType == 0 && long)) record() else if (captureType != 2) shoot()
            }
        }
        return true
    }

    private fun shoot() = open(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)

    private fun record() {
        // The default is 15000 ms; the camera intent takes whole seconds, so 15500 becomes 15.
        val limit = intent.getLongExtra("record_duration", 15 * 1000L)
        open(Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_DURATION_LIMIT, (limit / 1000).toInt())
                .putExtra("android.intent.extras.CAMERA_FACING", if (intent.getBooleanExtra("start_front", false)) 1 else 0), 2)
        // Emits 0, 1, 2 … on the main thread, at most limit/1000 ticks; it runs apart from the
        // camera app and is disposed when any result returns.
        ticker = Observable.interval(1, TimeUnit.SECONDS).take(limit / 1000).observeOn(AndroidSchedulers.mainThread())
                .subscribe(GLCaptureTickConsumer(this))
    }

    private fun open(capture: Intent, requestCode: Int) {
        if (capture.resolveActivity(packageManager) == null) {
            handler.post(GLCaptureDelayedTask(this, requestCode, "无法打开相机"))
            return
        }
        startActivityForResult(capture, requestCode)
    }

    fun onRecordProgress(seconds: Long) {
        // seconds is the ticker's zero-based count, so the first tick shows 1.
        findViewById<TextView>(R.id.tv_capture_tip).text = String.format("已录制%d秒", seconds + 1)
    }

    fun showRecordResult(index: Int, text: String) {
        findViewById<TextView>(R.id.tv_capture_tip).text = text
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ticker?.dispose()
        if (resultCode != RESULT_OK || data == null) {
            if (requestCode == 12 || requestCode == 1 || requestCode == 2) handler.post(GLCaptureDelayedTask(this, requestCode, "已取消"))
            return
        }
        when (requestCode) {
            // The image-capture intent returns a Bitmap in the data extra; without one, nothing is
            // answered and the screen stays open.
            1 -> (data.extras?.get("data") as? Bitmap)?.let { GLCaptureBitmapCallback(this).showPhotoResult(it) }
            2 -> data.data?.let { uri ->
                val file = File(cacheDir, UUID.randomUUID().toString() + ".mp4")
                contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                GLCaptureFileCallback(this).handleVideoFile(file)
            }
            12 -> answer(2, data.getStringExtra("video_out_path"))
        }
    }

    /** Writes the photo to a file and answers with it. */
    fun showPhotoResult(bitmap: Bitmap) {
        val file = File(cacheDir, UUID.randomUUID().toString() + ".jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        answer(1, file.path)
    }

    /** A recorded video goes on to the cut screen unless the caller asked for it as it is. */
    fun handleVideoFile(file: File) {
        if (intent.getBooleanExtra("video_cut", true)) {
            // Length in ms from the file's metadata; missing, unparseable or unreadable metadata
            // gives 0, and release runs in every case.
            val duration = android.media.MediaMetadataRetriever().run {
                try {
                    setDataSource(file.path)
                    extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                } catch (e: RuntimeException) {
                    0L
                } finally {
                    release()
                }
            }
            startActivityForResult(Intent(this, VideoCutActivity::class.java)
                    .putExtra("video_path", file.path).putExtra("video_duration", duration), 12)
        } else {
            answer(2, file.path)
        }
    }

    private fun answer(type: Int, path: String?) {
        setResult(RESULT_OK, Intent().putExtra("output_type", type).putExtra("output_path", path))
        finish()
    }

    override fun onDestroy() {
        ticker?.dispose()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
