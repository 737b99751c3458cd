/*
 * Builds a dialog with an optional big title, title and message, a close icon, a positive button
 * and two negative buttons, plus a content column where callers can insert their own views.
 * builder() runs show3(), which wires the close icon and creates a window as wide as the screen.
 * The setters then fill in text and record which parts are non-empty. show() turns those records
 * into visibility before calling the base show(), and each of the three buttons runs the caller's
 * listener before dismissing.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.setVisible
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog

/**
 * Description: 定制对话框
 */
class CustomActionDialog(context: Context) : BaseDialog(context) {
    /**
     * Each flag becomes true only for non-null, non-empty text. A part that is never set stays
     * hidden, because show() applies the false default.
     */
    private var hasBigTitle = false
    private var hasTitle = false
    private var hasMessage = false
    private var hasNegativeButton = false
    private var hasNegativeButton2 = false
    /**
     * The close-icon handler reads this field at click time, so the listener can be set before or
     * after builder().
     */
    private var cancelListener: View.OnClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_custom_action
    }

    /** Callers start the chain with builder(), which makes the dialog window. */
    fun builder(): CustomActionDialog = show3()

    fun setCancelListener(listener: View.OnClickListener?): CustomActionDialog {
        cancelListener = listener
        return this
    }

    /**
     * A null view is skipped. The index follows ViewGroup.addView: -1 appends at the end, and an
     * index beyond the current child count throws.
     */
    fun addContentView(addView: View?, index: Int): CustomActionDialog {
        addView?.let {
            view.findViewById<LinearLayout>(ViewIds.id.ll_dialog_content).addView(it, index)
        }

        return this
    }

    fun setBigTitle(bigTitleText: CharSequence?): CustomActionDialog {
        view.findViewById<TextView>(ViewIds.id.tv_big_title).apply {
            text = bigTitleText
        }
        hasBigTitle = bigTitleText?.isNotEmpty() ?: false
        return this
    }

    fun setTitle(titleText: CharSequence?): CustomActionDialog {
        view.findViewById<TextView>(ViewIds.id.tv_dialog_title).apply {
            text = titleText
        }
        hasTitle = titleText?.isNotEmpty() ?: false
        return this
    }

    fun setMessage(messageText: CharSequence?): CustomActionDialog {
        view.findViewById<TextView>(ViewIds.id.tv_dialog_message).apply {
            text = messageText
        }
        hasMessage = messageText?.isNotEmpty() ?: false
        return this
    }

    /**
     * Null leaves the margin as it is. The cast assumes the message view's parent is a
     * LinearLayout; any other kind of layout params would throw ClassCastException.
     */
    fun setMessageBottomMargin(bottom: Int?): CustomActionDialog {
        bottom?.let {
            view.findViewById<TextView>(ViewIds.id.tv_dialog_message).apply {
                (this.layoutParams as LinearLayout.LayoutParams).bottomMargin = it
            }
        }
        return this
    }


    /**
     * No flag is kept for the positive button, so show() never touches its visibility and the
     * button stays as the layout defines it.
     */
    fun setPositiveButton(
        positiveText: String?,
        listener: View.OnClickListener? = null
    ): CustomActionDialog {
        view.findViewById<Button>(ViewIds.id.btn_dialog_positive).text = positiveText
        // The caller's listener runs first, then the window created in show3() is dismissed.
        view.findViewById<Button>(ViewIds.id.btn_dialog_positive).setOnClickListener {
            listener?.onClick(it)
            dialog.dismiss()
        }

        return this
    }

    fun setNegativeButton(
        negativeText: String?,
        listener: View.OnClickListener?
    ): CustomActionDialog {
        view.findViewById<Button>(ViewIds.id.btn_dialog_negative).text = negativeText
        view.findViewById<Button>(ViewIds.id.btn_dialog_negative).setOnClickListener {
            listener?.onClick(it)
            dialog.dismiss()
        }
        hasNegativeButton = negativeText?.isNotEmpty() ?: false
        return this
    }

    fun setNegativeButton2(
        negativeText: String?,
        listener: View.OnClickListener?
    ): CustomActionDialog {
        view.findViewById<Button>(ViewIds.id.btn_dialog_negative2).text = negativeText
        view.findViewById<Button>(ViewIds.id.btn_dialog_negative2).setOnClickListener {
            listener?.onClick(it)
            dialog.dismiss()
        }
        // Hiding follows the text alone: an empty label keeps the second negative button hidden
        // even if a listener is attached.
        hasNegativeButton2 = negativeText?.isNotEmpty() ?: false
        return this
    }

    override fun show() {
        view.findViewById<TextView>(ViewIds.id.tv_big_title).setVisible(hasBigTitle)
        view.findViewById<TextView>(ViewIds.id.tv_dialog_title).setVisible(hasTitle)
        view.findViewById<TextView>(ViewIds.id.tv_dialog_message).setVisible(hasMessage)
        view.findViewById<Button>(ViewIds.id.btn_dialog_negative).setVisible(hasNegativeButton)
        view.findViewById<Button>(ViewIds.id.btn_dialog_negative2).setVisible(hasNegativeButton2)
        super.show()
    }

    /**
     * 创建窗口，绑定关闭按钮，并让弹窗宽度铺满屏幕
     */
    fun show3(): CustomActionDialog {
        // dismiss2() is called before the cancel listener, so the listener runs after that step
        // has completed.
        view.findViewById<ImageView>(ViewIds.id.iv_dialog_cancel).setOnClickListener {
            dismiss2()
            cancelListener?.onClick(it)
        }
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(view)

        // If the window is null, its width is left unchanged. Otherwise the layout width becomes
        // the full screen width, for example 1080 px on a 1080 px screen, instead of the 84% used
        // by CommonAlertDialog.
        dialog.window?.let {
            val lp = it.attributes
            lp.width = ScreenUtils.getScreenWidth(context)//改变弹出框的宽度
            it.attributes = lp
        }

        return this
    }
}
