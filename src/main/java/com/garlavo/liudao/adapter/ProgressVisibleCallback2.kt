/*
 * Click listener that runs the callback only while the progress bar is VISIBLE, and ignores clicks
 * when the bar is INVISIBLE or GONE.
 */
package com.garlavo.liudao.adapter

import android.view.View
import com.garlavo.liudao.widget.ProgressBar
import com.renvafen.albums.photoview.ClickListener

class ProgressVisibleCallback2(private val bar: ProgressBar, private val callback: () -> Unit) : ClickListener {
    override fun onClick() {
        if (bar.visibility == View.VISIBLE) {
            callback.invoke()
        }
    }
}
