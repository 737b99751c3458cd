/*
 * Shows an invite code in a dialog with a title and two buttons. Its setters look up each child
 * view in the base class's view at call time, so they work whether they are called before or after
 * build(). build() only wraps that view in a Dialog 84% of the screen wide, for example 907 pixels
 * on a 1080-pixel screen. Both button handlers dismiss through the dialog field, so build() must
 * have run before either button is clicked.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ResourceIds.ViewIds
import com.renvafen.utils.ScreenUtils

class InviteCodeDialog(context: Context) : com.renvafen.widget.BaseDialog(
    context
) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_invite_code_show
    }

    fun build(): InviteCodeDialog {
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog!!.setContentView(
            view, ViewGroup.LayoutParams(
                (ScreenUtils.getScreenWidth(context) * 0.84f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        return this
    }

    fun setTitle(title: CharSequence?): InviteCodeDialog {
        // The lookup result is used without a null check, so the layout must contain this id or
        // the assignment throws.
        view
            .findViewById<TextView>(ViewIds.tv_dialog_title)
            .text = title
        return this
    }

    fun setInviteCode(code: CharSequence?): InviteCodeDialog {
        view
            .findViewById<TextView>(ViewIds.tv_invite_code)
            .text = code
        return this
    }

    /**
     * The negative button only closes the dialog, since this method takes no listener.
     */
    fun setNegativeButton(negativeText: String?): InviteCodeDialog {
        view
            .findViewById<Button>(ViewIds.btn_dialog_negative)
            .text = negativeText
        view
            .findViewById<Button>(ViewIds.btn_dialog_negative)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dialog!!.dismiss()
                }
            })
        return this
    }

    /**
     * The listener may be null. In that case a click only dismisses the dialog.
     */
    fun setPositiveButton(
        positiveText: String?,
        onClickListener: View.OnClickListener?
    ): InviteCodeDialog {
        view
            .findViewById<Button>(ViewIds.btn_dialog_positive)
            .text = positiveText
        view
            .findViewById<Button>(ViewIds.btn_dialog_positive)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onClickListener?.onClick(view)
                    dialog!!.dismiss()
                }
            })
        return this
    }
}
