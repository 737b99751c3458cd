/*
 * Each subscription to start registers its own MediaStore image observer. On every change it
 * queries the newest image path and emits the path if it contains a screenshot keyword. Disposing
 * the subscription unregisters that observer, so each subscriber owns exactly one registration.
 */
package com.garlavo.liudao.base

import android.app.Activity
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import io.reactivex.Observable

/**
 * 监听系统相册新增的截屏图片，发出图片路径
 */
object RxScreenshotDetector {
    private val KEYWORDS = arrayOf("screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture",
            "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "截屏")

    @JvmStatic
    fun start(activity: Activity): Observable<String> = Observable.create { emitter ->
        val resolver = activity.applicationContext.contentResolver
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // A null uri falls back to the whole external image table.
                val path = latestImagePath(activity, uri ?: MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                // The match is case-insensitive; for example, a path ending in Screenshot_1.png
                // matches the keyword screenshot.
                if (path != null && KEYWORDS.any { path.toLowerCase().contains(it) }) emitter.onNext(path)
            }
        }
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
        // setCancellable ties unregistering the observer to disposal of this subscription.
        emitter.setCancellable { resolver.unregisterContentObserver(observer) }
    }

    private fun latestImagePath(activity: Activity, uri: Uri): String? {
        // Any exception from the query gives null, which onChange ignores.
        return try {
            activity.applicationContext.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { if (it.moveToFirst()) it.getString(0) else null }
        } catch (e: Exception) {
            null
        }
    }
}
