/*
 * Makes a date selectable in a picker, labelled from its day offset.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.ViewUtils
import com.renvafen.pickerview.model.IPickerViewData
import java.util.Date

class EventP2PDate(private val amount: Int, date: Date): Date(date.time), IPickerViewData {
    override fun getPickerViewText(): String {
        // Offsets 0–2 become today, tomorrow or the day after; others show the formatted date.
        val str = when(amount) {
            0 -> "今天"
            1 -> "明天"
            2 -> "后天"
            else -> ViewUtils.formatDate(this)
        }
        return str + "(${ViewUtils.formatWeekday(this)})"
    }
}
