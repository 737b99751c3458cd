/*
 * Builds an evaluation dialog with a rating label, a reason field, and submit and cancel buttons.
 * build() must be called first: it looks up the views and creates the Dialog. Every setter reaches
 * those views through safe calls, so a setter called before build() silently does nothing. Both
 * buttons dismiss the dialog after their listener runs.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.R
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog

/**
 * 提交评价dialog
 */
class SubmitEvaluateDialog(context: Context) : BaseDialog(context) {
    // 评价文本
    private var evaluateText: TextView? = null
    // 评价理由输入框
    private var reasonEdit: EditText? = null
    // 正负按钮
    private var positiveButton: Button? = null
    private var negativeButton: Button? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_submit_evaluate
    }

    /**
     * 设置评价
     */
    fun setEvaluation(score: Int): SubmitEvaluateDialog {
        evaluateText?.let {
            // A score of 1 shows 满意 and 2 shows 一般; any other value, for example 0 or 5, shows 暂无.
            it.text = when (score) {
                1 -> "满意"
                2 -> "一般"
                else -> "暂无"
            }
        }
        return this
    }

    /**
     * 提交按钮监听
     */
    fun setPositiveListener(listener: OnSubmitListener?): SubmitEvaluateDialog {
        positiveButton?.setOnClickListener {
            // The reason is trimmed before it is passed on, so "  ok " arrives as "ok". The dialog
            // is dismissed even when the listener is null.
            listener?.onSubmit(reasonEdit?.text.toString().trim())
            dialog.dismiss()
        }
        return this
    }

    /**
     * 取消按钮监听
     */
    fun setNegativeListener(listener: View.OnClickListener?): SubmitEvaluateDialog {
        negativeButton?.setOnClickListener {
            listener?.onClick(it)
            dialog.dismiss()
        }
        return this
    }

    fun build(): SubmitEvaluateDialog {
        evaluateText = contentView.findViewById(R.id.tv_submit_evaluate)
        reasonEdit = contentView.findViewById(R.id.et_submit_reason)
        positiveButton = contentView.findViewById(R.id.btn_dialog_positive)
        negativeButton = contentView.findViewById(R.id.btn_dialog_negative)

        // The width is 84% of the screen, so a 1080 px screen gives 907 px after truncation. The
        // height wraps the content.
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(
                contentView,
                ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        return this
    }

    /**
     * Receives the trimmed reason text when submit is tapped.
     */
    interface OnSubmitListener {
        fun onSubmit(reason: String)
    }
}
