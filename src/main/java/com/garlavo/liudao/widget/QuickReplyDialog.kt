/*
 * Presents a text-input sheet at the bottom of the screen and hands the trimmed text to a listener
 * when the user confirms. Callers build it with initDialog, which wires the back and confirm
 * controls and creates a keyboard dialog window. They can then set a hint and a listener before
 * calling show.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.garlavo.liudao.R
import com.renvafen.utils.UiUtils
import com.renvafen.widget.BaseDialog
import kotlinx.android.synthetic.main.dialog_quick_reply.view.*

/**
 * 快速回复弹框
 */
class QuickReplyDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    override fun onClick(view: View) {
        if (view.id == R.id.iv_title_back) {
            dismiss2()
        } else if (view.id == R.id.tv_dialog_confirm) {
            // The text is trimmed before the check, so a reply made only of spaces is rejected
            // with a toast and the dialog stays open.
            val content = contentView.et_reply_content.text.toString().trim()
            if (content.isEmpty()) {
                UiUtils.showToast(context, "请输入回复内容")
                return
            }

            // dismiss2 is called before the listener, so the callback receives the text after the
            // close has been requested.
            dismiss2()

            replyListener?.onReplySubmitted(content)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_quick_reply
    }

    fun initDialog(): QuickReplyDialog {
        contentView.iv_title_back.setOnClickListener(this)
        contentView.tv_dialog_confirm.setOnClickListener(this)

        dialog = BaseDialog.KeyboardDialog(context, R.style.InputDialogStyle)
        dialog.setContentView(contentView)

        val window = dialog.window

        if (null != window) {
            window.setGravity(Gravity.START or Gravity.BOTTOM)
            val params = window.attributes
            params.x = 0
            params.y = 0
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
        }

        return this
    }

    private var replyListener: OnReplyListener? = null

    fun setReplyListener(listener: OnReplyListener?): QuickReplyDialog {
        replyListener = listener
        return this
    }

    fun setHint(hint: CharSequence): QuickReplyDialog {
        contentView.et_reply_content.hint = hint
        return this
    }

    override fun show() {
        super.show()

        // Android 9.0 及以上让输入框获取焦点
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            contentView.et_reply_content.requestFocus()
        }
    }

    interface OnReplyListener {
        fun onReplySubmitted(reply: String)
    }
}
