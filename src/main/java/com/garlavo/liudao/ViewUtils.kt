/*
 * Gives Java static access to package-level helpers for visibility, sex wording, dates, decimals
 * and colour blending, and adds list copying. Several names are aliases of one helper, so callers
 * using either name get identical results.
 */
package com.garlavo.liudao

import android.view.View
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 以静态方法提供 ShareDateUtilsKt.kt 中的显隐、性别称谓、日期与金额格式化函数
 */
object ViewUtils {
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

    @JvmStatic
    fun setViewVisible(view: View, visible: Boolean) = view.setVisible(visible)

    /**
     * getSexTitle, getSexPronoun and getSexLabel all return sex.genderPronoun(), and a null sex is
     * passed through to it.
     */
    @JvmStatic
    fun getSexTitle(sex: Int?) = sex.genderPronoun()

    @JvmStatic
    fun getSexPronoun(sex: Int?) = sex.genderPronoun()

    @JvmStatic
    fun getSexLabel(sex: Int?) = sex.genderPronoun()

    /** yyyy-MM-dd */
    @JvmStatic
    fun formatDate(date: Date): String? = com.garlavo.liudao.formatDate(date.time)

    /** yyyy-MM-dd；无法解析时为 null */
    @JvmStatic
    fun parseDate(text: String?): Date? = try {
        // A new formatter is made on each call, because SimpleDateFormat is not thread safe. Any
        // exception from parsing, including one caused by a null text, comes back as null.
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(text)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun formatWeekday(date: Date) = date.formatWeekday()

    /** MM/dd */
    @JvmStatic
    fun formatDayText(date: Date?) = date?.formatMonthDay()

    /**
     * Integer division truncates, so 1500 ms gives 1 second.
     */
    @JvmStatic
    fun toSeconds(date: Date) = date.time / 1000

    /**
     * formatPrice and formatMoney make the same call; a null amount reaches formatDecimal
     * unchanged.
     */
    @JvmStatic
    fun formatPrice(price: Double?) = price.formatDecimal()

    @JvmStatic
    fun formatMoney(money: Double?) = money.formatDecimal()

    @JvmStatic
    fun evaluateArgb(fraction: Float, start: Int, end: Int) = blendColor(fraction, start, end)

    /** 以 source 的内容替换 target */
    @JvmStatic
    fun <E> copyList(target: MutableList<E>, source: List<E>?) {
        // Clearing comes first, so a null source leaves the target empty rather than unchanged.
        target.clear()
        if (source != null) target.addAll(source)
    }

    @JvmStatic
    fun <E> replaceList(target: MutableList<E>, source: List<E>?) = copyList(target, source)

    @JvmStatic
    fun <E> addAll(target: MutableList<E>, source: List<E>?) {
        // Unlike copyList, existing items stay, and a null or empty source changes nothing.
        if (!source.isNullOrEmpty()) target.addAll(source)
    }
}
