/*
 * Wraps a date as a picker entry labelled by a relative day word or a formatted date.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.ViewUtils
import com.renvafen.pickerview.model.IPickerViewData
import java.util.Date

class TeamEventDate(private val amount: Int, date: Date) : Date(date.time), IPickerViewData {
    override fun getPickerViewText(): String {
        return when (amount) {
            0 -> {
                "今天"
            }
            1 -> {
                "明天"
            }
            2 -> {
                "后天"
            }
            else -> {
                // Amounts other than 0 to 2, such as 5, show the formatted date, or empty text
                // when it is null.
                ViewUtils.formatDate(this) ?: ""
            }
        }
    }

}
