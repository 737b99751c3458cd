/*
 * Yields true only when both the phone text and the code text are non-empty, which enables the
 * submit button.
 */
package com.garlavo.liudao.ui.person

/**
 * Description: 合并手机号与验证码输入
 */
object FormFilledCombiner : io.reactivex.functions.BiFunction<CharSequence, CharSequence, Boolean> {
    override fun apply(t1: CharSequence, t2: CharSequence): Boolean {
        return bothNonEmpty(t1, t2)
    }

    private fun bothNonEmpty(phoneNum: CharSequence, checkCode: CharSequence): Boolean {
        return phoneNum.isNotEmpty() && checkCode.isNotEmpty()
    }
}
