/*
 * Picker date labelled with a fixed word when amount is 0, 1 or 2, and otherwise with the
 * month-day format, or an empty string when that is null.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.formatMonthDay
import com.renvafen.pickerview.model.PickerViewData
import java.util.Date

class TeamPubDate(private val amount: Int, date: Date) : Date(date.time), PickerViewData {

    override fun getPickerViewText(): String {
        return when (amount) {
            0 -> "今天"
            1 -> "明天"
            2 -> "后天"
            else -> formatMonthDay() ?: ""
        }
    }

}
