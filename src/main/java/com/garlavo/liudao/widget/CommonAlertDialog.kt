/*
 * Builds a confirm-style dialog through a chain of setters. Each setter writes text into the
 * inflated layout and records whether the title, message or either button has non-empty text. Call
 * builder() first: it creates the Dialog window, and the button click handlers later dismiss that
 * window. The recorded flags only take effect in show(), which sets each view's visibility before
 * handing over to the base show().
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.setVisible
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog

/**
 * Description: 带标题，带内容，带确认的对话框
 */
class CommonAlertDialog(context: Context) : BaseDialog(context) {
    /**
     * Each has* flag is true only for non-null, non-empty text, so passing null or "" leaves the
     * matching view hidden when show() runs.
     */
    private var hasTitle = false
    private var hasMessage = false
    private var hasPositiveButton = false
    private var hasNegativeButton = false

    override fun getLayoutId(): Int {
        return R.layout.dialog_common_alert
    }

    /** Callers start the chain with builder(), which makes the dialog window. */
    fun builder(): CommonAlertDialog = show2()

    /**
     * Sets the flag directly, so whichever of this and setPositiveButton runs last decides whether
     * the positive button is shown.
     */
    fun setHasPositiveButton(has: Boolean): CommonAlertDialog {
        hasPositiveButton = has
        return this
    }

    fun setTitle(titleText: CharSequence?): CommonAlertDialog {
        view.findViewById<TextView>(ViewIds.id.tv_dialog_title).apply {
            text = titleText
        }
        hasTitle = titleText?.isNotEmpty() ?: false
        return this
    }

    fun setMessage(messageText: CharSequence?):  CommonAlertDialog{
        view.findViewById<TextView>(ViewIds.id.tv_dialog_message).apply {
            text = messageText
        }
        hasMessage = messageText?.isNotEmpty() ?: false
        return this
    }

    fun setPositiveButton(
        positiveText: String?,
        listener: View.OnClickListener? = null
    ): CommonAlertDialog {
        view.findViewById<Button>(ViewIds.id.btn_dialog_positive).text = positiveText
        // The handler calls the caller's listener first and then dismisses, relying on the dialog
        // field having been assigned by show2() through builder().
        view.findViewById<Button>(ViewIds.id.btn_dialog_positive).setOnClickListener {
            listener?.onClick(it)
            dialog.dismiss()
        }
        // An empty label hides the button even when a listener is given, because only the text
        // decides the flag.
        hasPositiveButton = positiveText?.isNotEmpty() ?: false

        return this
    }

    fun setNegativeButton(
        negativeText: String?,
        listener: View.OnClickListener? = null
    ): CommonAlertDialog {
        view.findViewById<Button>(ViewIds.id.btn_dialog_negative).text = negativeText
        view.findViewById<Button>(ViewIds.id.btn_dialog_negative).setOnClickListener {
            listener?.onClick(it)
            dialog.dismiss()
        }
        hasNegativeButton = negativeText?.isNotEmpty() ?: false
        return this
    }

    /**
     * Visibility is applied here rather than in the setters, so text set after show() does not
     * change which views appear.
     */
    override fun show() {
        view.findViewById<TextView>(ViewIds.id.tv_dialog_title).setVisible(hasTitle)
        view.findViewById<TextView>(ViewIds.id.tv_dialog_message).setVisible(hasMessage)
        view.findViewById<Button>(ViewIds.id.btn_dialog_positive).setVisible(hasPositiveButton)
        view.findViewById<Button>(ViewIds.id.btn_dialog_negative).setVisible(hasNegativeButton)
        super.show()
    }

    fun setNegativeTextColor(@ColorRes colorRes: Int): CommonAlertDialog {
        // The color resource ID is resolved to a color value through the context's resources
        // before it is applied to the negative button.
        view.findViewById<Button>(ViewIds.id.btn_dialog_negative)
            .setTextColor(context.resources.getColor(colorRes))
        return this
    }

    /**
     * setNegativeBackground
     *
     * @param res 设置负按钮的背景
     * @return CommonAlertDialog
     */
    fun setNegativeBackground(@DrawableRes res: Int): CommonAlertDialog {
        view.findViewById<Button>(ViewIds.id.btn_dialog_negative).apply {
            setBackgroundResource(res)

        }
        return this
    }

    /**
     * 创建窗口并按屏幕宽度适配弹窗的宽度
     */
    fun show2(): CommonAlertDialog {
        // The width is 84% of the screen, truncated to whole pixels. For example, a 1080 px screen
        // gives 1080 × 0.84 = 907.2, so the width is 907 px. The height wraps the content.
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(
            view,
            ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        return this
    }

}
