package com.garlavo.liudao.adapter

import com.garlavo.liudao.widget.ProgressBar

object ProgressTextFormatter4 : ProgressBar.TextGenerator {
    override fun generateText(bar: ProgressBar, start: Int, end: Int): String {
        // Remaining milliseconds shown as seconds, counting the current second
        val total = (end - start + 1000) / 1000
        return "${total}s"
    }
}
