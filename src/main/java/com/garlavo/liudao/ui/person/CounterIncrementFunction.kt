/*
 * Adds one to each countdown tick, so interval ticks 0 to 59 become 1 to 60.
 */
package com.garlavo.liudao.ui.person

/**
 * Description: 验证码读秒
 */
object CounterIncrementFunction : io.reactivex.functions.Function<Long, Long> {
    fun increment(value: Long): Long{
        return value + 1
    }
    override fun apply(t: Long): Long {
        return increment(t)
    }
}
