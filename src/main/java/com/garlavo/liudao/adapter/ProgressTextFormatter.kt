package com.garlavo.liudao.adapter

import com.garlavo.liudao.widget.ProgressBar

object ProgressTextFormatter : ProgressBar.TextGenerator {
    override fun generateText(bar: ProgressBar, start: Int, end: Int): String {
        // Remaining milliseconds shown as seconds, counting the current second
        val total = (end - start + 1000) / 1000
        // For example, 2500 ms left gives "3s", and equal start and end give "1s".
        return "${total}s"
    }
}
