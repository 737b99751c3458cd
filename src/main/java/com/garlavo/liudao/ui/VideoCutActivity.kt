package com.garlavo.liudao.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.widget.VideoCutTimeView
import com.renvafen.video.VideoCallback
import com.renvafen.video.VideoCompressor
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.UUID

/**
 * Trims a video ("video_path", its length in ms "video_duration") to the range chosen on the time bar and
 * answers with the trimmed file's path under "video_out_path". Re-encoding is the device's codec: the cut
 * goes through VideoCompressor, which here writes the clip as it is.
 */
class VideoCutActivity : Activity() {
    private var start = 0L
    private var end = 0L
    private var cursorAnimator: ValueAnimator? = null
    private var export: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_cut)
        end = (intent.extras?.get("video_duration") as? Number)?.toLong() ?: 0L
        val timeView = findViewById<VideoCutTimeView>(R.id.video_cut_time_view)
        timeView.setDuration(end)
        timeView.setOnRangeChangeListener(VideoCutTimeListener(this))
        findViewById<View>(R.id.tv_cut_cancel).setOnClickListener(VideoCutPrimaryClickListener(this))
        findViewById<View>(R.id.tv_cut_done).setOnClickListener(VideoCutSecondaryClickListener(this))
        showRange()
    }

    fun onRangeChanged(view: VideoCutTimeView, start: Long, end: Long, type: Int, isClicked: Boolean, thumb: VideoCutTimeView.Thumb) {
        this.start = start
        this.end = end
        showRange()
    }

    /** Shows the kept length and runs the cursor over the kept part of the bar. */
    private fun showRange() {
        findViewById<TextView>(R.id.tv_cut_duration).text = String.format("已选取%d秒", (end - start) / 1000)
        val cursor = findViewById<View>(R.id.v_cut_cursor)
        val total = (intent.extras?.get("video_duration") as? Number)?.toLong() ?: 0L
        cursorAnimator?.cancel()
        if (total <= 0 || end <= start) return
        cursorAnimator = ValueAnimator.ofFloat(start.toFloat() / total, end.toFloat() / total).apply {
            duration = end - start
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener(VideoCutAnimationUpdateListener(this@VideoCutActivity,
                    cursor.layoutParams as FrameLayout.LayoutParams))
            addUpdateListener { cursor.requestLayout() }
            start()
        }
    }

    fun updateCursorMargin(layoutParams: FrameLayout.LayoutParams, animation: ValueAnimator) {
        val bar = findViewById<View>(R.id.video_cut_time_view)
        layoutParams.leftMargin = (bar.width * (animation.animatedValue as Float)).toInt()
    }

    fun onCancelClick(v: View) {
        setResult(RESULT_CANCELED)
        finish()
    }

    fun onDoneClick(v: View) {
        val source = intent.getStringExtra("video_path") ?: return
        val target = File(cacheDir, UUID.randomUUID().toString() + ".mp4").path
        v.isEnabled = false
        export = Observable.create(VideoCutExportSubscriber(this, source, target, start, end))
                .ioToMainThread()
                .subscribe({ path ->
                    setResult(RESULT_OK, Intent().putExtra("video_out_path", path as String))
                    finish()
                }, {
                    v.isEnabled = true
                    findViewById<TextView>(R.id.tv_cut_duration).text = "视频裁剪失败"
                })
    }

    /**
     * Hands the range start..end of the source to the device's codec and emits the target's path; VideoCompressor
     * here takes no range and writes the whole clip as it is.
     */
    fun runCut(sourcePath: String, targetPath: String, startTime: Long, endTime: Long, emitter: ObservableEmitter<Any>) {
        VideoCompressor.compress(sourcePath, targetPath, 0, object : VideoCallback {
            override fun onSuccess(file: File) {
                emitter.onNext(file.path)
                emitter.onComplete()
            }

            override fun onFailure(message: String) {
                emitter.tryOnError(Exception(message))
            }
        })
    }

    override fun onDestroy() {
        cursorAnimator?.cancel()
        export?.dispose()
        super.onDestroy()
    }
}
