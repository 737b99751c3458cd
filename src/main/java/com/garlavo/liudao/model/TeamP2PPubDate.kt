/*
 * Date for a picker. Its label is a fixed word when amount is 0, 1 or 2, and the month-day format
 * otherwise, followed by the weekday in parentheses.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.formatMonthDay
import com.garlavo.liudao.formatWeekday
import com.renvafen.pickerview.model.PickerViewData
import java.util.Date

class TeamP2PPubDate(private val amount: Int, date: Date) : Date(date.time), PickerViewData {

    override fun getPickerViewText(): String {
        return "${when (amount) {
            0 -> "今天"
            1 -> "明天"
            2 -> "后天"
            else -> formatMonthDay()
        }}(${formatWeekday()})"
    }

}
