/*
 * Shows a confirm dialog that lists a user's impression labels in a flow layout, or an empty-state
 * text when there are none, and reports a tap on the positive button to a ConfirmListener.
 * builder() wires the cancel icon and the positive button and stores a Dialog 84% of the screen
 * width in dialog. setLabels, setSubmitEnabled and setListener each return the same instance, so
 * calls can be chained.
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
import com.garlavo.liudao.adapter.UserImpressionAdapter
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.setVisible
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog

class ImpressionEditDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    private var listener: ConfirmListener? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_dialog_cancel -> dismiss()
            // The listener runs before dismiss(), while the dialog is still open.
            R.id.btn_dialog_positive -> {
                listener?.onConfirm()
                dismiss()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_impression_edit
    }

    fun setListener(listener: ConfirmListener?): ImpressionEditDialog {
        this.listener = listener
        return this
    }

    /**
     * A null or empty list only reveals the empty text and leaves the flow layout's adapter
     * untouched. A non-empty list installs a new UserImpressionAdapter but does not hide the empty
     * text again.
     */
    fun setLabels(labels: ArrayList<UserLabelEntity>?): ImpressionEditDialog {
        if (labels == null || labels.isEmpty()) {
            val tvEmpty = view.findViewById<TextView>(R.id.tv_impression_empty)
            tvEmpty.setVisible(true)
        } else {
            val adapter = UserImpressionAdapter(context, labels, R.layout.list_item_user_impression)
            val flLabels = view.findViewById<View>(R.id.fl_user_impression) as AutoFlowLayout<UserLabelEntity>
            flLabels.setAdapter(adapter)
        }
        return this
    }

    fun setSubmitEnabled(enabled: Boolean): ImpressionEditDialog {
        val btnConfirm = view.findViewById<Button>(R.id.btn_dialog_positive)
        // The button's enabled state is set to the value passed in.
        btnConfirm.isEnabled = enabled
        return this
    }

    fun builder(): ImpressionEditDialog {
        view.findViewById<ImageView>(R.id.iv_dialog_cancel).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_dialog_positive).setOnClickListener(this)
        val dialog = Dialog(context, R.style.AlertDialogStyle)
        // Width example: on a screen 1080 pixels wide, 1080 * 0.84 = 907.2, which toInt truncates
        // to 907 pixels. The height wraps the content.
        dialog.setContentView(view, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        this.dialog = dialog
        return this
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}
