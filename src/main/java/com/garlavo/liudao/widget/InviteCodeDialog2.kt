/*
 * Shows an invite code with a copy button and a close icon in a dialog 84% of the screen width.
 * builder() must run first because it looks up the code view and the button. Until then, setCode
 * and setCopyListener do nothing, since both fields are still null.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.R
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog

class InviteCodeDialog2(context: Context) : BaseDialog(context) {

    private var codeView: TextView? = null
    private var copyButton: Button? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_invite_code_copy
    }

    /**
     * Wraps the caller's listener so the dialog closes after it runs, even when listener is null.
     * Each call replaces the button's earlier handler.
     */
    fun setCopyListener(listener: View.OnClickListener?): InviteCodeDialog2 {
        copyButton?.setOnClickListener {
            listener?.onClick(it)
            dialog.dismiss()
        }
        return this
    }

    fun setCode(code: String?): InviteCodeDialog2 {
        codeView?.text = code
        return this
    }

    fun builder(): InviteCodeDialog2 {
        codeView = view.findViewById(R.id.tv_invite_code)
        copyButton = view.findViewById(R.id.btn_dialog_positive)
        view.findViewById<ImageView>(R.id.iv_dialog_cancel).setOnClickListener {
            dismiss()
        }
        val dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        this.dialog = dialog
        return this
    }
}
