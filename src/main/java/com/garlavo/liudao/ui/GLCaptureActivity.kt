package com.garlavo.liudao.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import java.io.File
import java.util.UUID

/**
 * Takes one photo (capture_type 1) or one video (capture_type 2) through the system camera and answers its
 * caller with the saved file's path under "output_path"; a cancelled capture answers RESULT_CANCELED.
 */
class GLCaptureActivity : Activity() {
    private val isVideo get() = intent.getIntExtra("capture_type", 1) == 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val capture = Intent(if (isVideo) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE)
        if (capture.resolveActivity(packageManager) == null) {
            finish()
            return
        }
        startActivityForResult(capture, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = if (resultCode == RESULT_OK && data != null) save(data) else null
        if (file != null) setResult(RESULT_OK, Intent().putExtra("output_path", file.path))
        finish()
    }

    /** Copies the captured video, or the photo the camera handed back, into a new file in the cache dir. */
    private fun save(data: Intent): File? {
        val file = File(cacheDir, UUID.randomUUID().toString() + if (isVideo) ".mp4" else ".jpg")
        val uri = data.data
        if (uri != null) {
            val input = contentResolver.openInputStream(uri) ?: return null
            input.use { file.outputStream().use { out -> it.copyTo(out) } }
        } else {
            val bitmap = data.extras?.get("data") as? Bitmap ?: return null
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        return file
    }
}
