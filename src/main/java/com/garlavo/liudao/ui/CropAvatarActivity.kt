/*
 * Runs the whole crop inside onCreate on the main thread and finishes at once without setting a
 * layout; a missing ratio extra defaults to 1, which gives a square.
 */
package com.garlavo.liudao.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import com.kevin.crop.UCrop

/**
 * The avatar crop screen the com.kevin.crop request opens: cuts the largest centred part of the source image
 * with the asked aspect ratio, writes it as JPEG to the output Uri and answers with both Uris, or with
 * UCrop.RESULT_ERROR when the image can't be read or written.
 */
class CropAvatarActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        // Width over height: X 16 and Y 9 give about 1.78.
        val ratio = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1f) / intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1f)
        val source = input?.let { uri ->
            try {
                // A null from decodeStream for undecodable data also ends in RESULT_ERROR.
                contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            } catch (e: java.io.IOException) {
                null
            } catch (e: SecurityException) {
                null
            }
        }
        val target = output?.let { contentResolver.openOutputStream(it) }
        if (source == null || target == null) {
            setResult(UCrop.RESULT_ERROR)
        } else {
            // The largest window of that ratio that fits: a 1000x800 source with ratio 1 gives
            // min(1000, 800)=800 by min(800, 1000)=800, offset (1000-800)/2=100 from the left and
            // 0 from the top.
            val width = minOf(source.width, (source.height * ratio).toInt())
            val height = minOf(source.height, (source.width / ratio).toInt())
            val cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
            // Compressed in memory at quality 90, then copied out; use closes the target
            // afterwards.
            val jpeg = java.io.ByteArrayOutputStream().also { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            target.use { jpeg.writeTo(it) }
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output).putExtra(UCrop.EXTRA_INPUT_URI, input))
        }
        finish()
    }
}
