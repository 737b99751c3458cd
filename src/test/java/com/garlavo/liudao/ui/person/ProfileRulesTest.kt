/*
 * Checks that profile edit screens refuse input their rules forbid and leave the server record as
 * it was. Each test makes an account, opens the hub from the Mine tab and enters a value that
 * breaks one rule. It then waits for the warning or toast.
 */
package com.garlavo.liudao.ui.person

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.person.Own.v
import com.garlavo.liudao.widget.AutoFlowLayout
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules E8, E9 and E16 rest on: a taken nickname, a female's WeChat id, a female's three labels. */
@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }
    }

    /**
     * Set by hub before any edit screen is tapped from it.
     */
    private lateinit var main: MainActivity

    private fun hub(user: JsonObject): UserInfoFragment {
        main = Own.main(user)
        return Own.tap(main, Own.mineTab(main).v(R.id.iv_edit_profile))
    }

    @Test
    fun takenNicknameIsFlagged() {
        val other = Own.account()
        val edit = hub(Own.account()).v<View>(R.id.fl_set_name).let { Own.tap<EditNameFragment>(main, it) }
        // Typing another account's nickname is enough; the failure text appears without any save.
        edit.v<EditText>(R.id.et_user_name).setText(other.get("nickname").asString)
        assertTrue(AppTest.waitUntil { edit.v<TextView>(R.id.tv_name_failure).text.toString() == "昵称已经被注册，请换一个" })
        assertTrue(edit.v<View>(R.id.tv_name_failure).isShown)
    }

    @Test
    fun femaleMustGiveAWechatId() {
        val user = Own.account("sex" to 2)
        val edit = hub(user).v<View>(R.id.fl_set_wechat).let { Own.tap<EditWechatFragment>(main, it) }
        // A female clears her WeChat id and saves. The screen must toast, and the server keeps the
        // copied value.
        edit.v<EditText>(R.id.et_user_wechat).setText("")
        Own.click(edit.v(R.id.title_bar), "保存")
        assertTrue(AppTest.waitUntil { AppTest.toast() == "请输入您的微信号" })
        assertEquals("placeholder_wx1", user.get("wechat").asString)
    }

    @Test
    fun femaleNeedsThreeLabels() {
        val user = Own.account("sex" to 2, "label_ids" to listOf<Int>())
        val edit = hub(user).v<View>(R.id.fl_set_label).let { Own.tap<EditLabelFragment>(main, it) }
        val labels = edit.v<AutoFlowLayout<*>>(R.id.fl_user_label)
        assertTrue(AppTest.waitUntil { labels.childCount > 0 })
        // Picks only one label, below the three a female needs. Saving toasts, and label_ids stays
        // empty.
        labels.getChildAt(0).performClick()
        Own.click(edit.v(R.id.title_bar), "保存")
        assertTrue(AppTest.waitUntil { AppTest.toast() == "最少选择3个标签" })
        assertEquals(0, user.getAsJsonArray("label_ids").size())
    }
}
