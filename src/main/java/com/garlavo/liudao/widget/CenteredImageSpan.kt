/*
 * Replaces ImageSpan's baseline alignment in both measuring and drawing. getSize stretches the
 * line metrics around the font's vertical centre to fit the image, and draw places the image
 * midway between the line's top and bottom.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

/**
 * An image span (a tag icon inside a line of text) drawn centred on the text line instead of on
 * its baseline.
 */
class CenteredImageSpan(context: Context, resourceId: Int) : ImageSpan(context, resourceId) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        if (fm != null) {
            val fontFm = paint.fontMetricsInt
            // Example: with ascent -28 and descent 8, centerY is -10; an image 40 high gives
            // ascent -30 and descent 10.
            val centerY = fontFm.ascent + (fontFm.descent - fontFm.ascent) / 2
            fm.ascent = centerY - rect.height() / 2
            fm.descent = centerY + rect.height() / 2
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        // The width taken in the line is the drawable's right bound, so its bounds must be set
        // before use.
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int,
                      bottom: Int, paint: Paint) {
        val d = drawable
        canvas.save()
        // Centres the image within the line box from top to bottom; for example, a line from 0 to
        // 60 with an image 40 high gives a shift of 10.
        val transY = (bottom - top - d.bounds.height()) / 2 + top
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
