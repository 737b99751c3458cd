/*
 * build creates the dialog, sizes it to 84% of the screen width and wires the minus, plus and
 * confirm buttons to the amount field. The chained setters fill in the texts and the amount.
 * setAmount is the only place the amount is clamped and displayed, and the confirm button hands
 * the current amount to the listener before dismissing.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.garlavo.liudao.R
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog

/**
 * Asks for the minimum gift (roses) a 1-on-1 team invite must carry: a title, a hint, the labels the server
 * gives, the amount with its minus and plus steps (one at least), and the button that hands it on.
 */
class GiftAmountDialog(context: Context) : BaseDialog(context) {

    interface GiftAmountListener {
        fun onAmountSelected(amount: Int)
    }

    private var amount = 1
    private var listener: GiftAmountListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_gift_amount
    }

    fun build(): GiftAmountDialog {
        // Must run before the confirm button is tapped, since its click dismisses this dialog.
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT))
        view.findViewById<View>(R.id.btn_amount_minus).setOnClickListener { setAmount(amount - 1) }
        view.findViewById<View>(R.id.btn_amount_plus).setOnClickListener { setAmount(amount + 1) }
        view.findViewById<Button>(R.id.btn_dialog_positive).setOnClickListener {
            listener?.onAmountSelected(amount)
            dialog.dismiss()
        }
        return this
    }

    fun setTitle(title: String?): GiftAmountDialog {
        view.findViewById<TextView>(R.id.tv_dialog_title).text = title
        return this
    }

    fun setHint(hint: String?): GiftAmountDialog {
        view.findViewById<TextView>(R.id.tv_dialog_hint).text = hint
        return this
    }

    fun setPositiveText(text: String?): GiftAmountDialog {
        // A null or empty text keeps the layout's own button label.
        if (!text.isNullOrEmpty()) view.findViewById<Button>(R.id.btn_dialog_positive).text = text
        return this
    }

    fun setLabels(labels: List<String>?): GiftAmountDialog {
        val labelView = view.findViewById<TextView>(R.id.tv_gift_labels)
        // Labels are joined with two spaces; a null or empty list hides the line altogether.
        labelView.text = labels?.joinToString("  ")
        labelView.visibility = if (labels.isNullOrEmpty()) View.GONE else View.VISIBLE
        return this
    }

    fun setAmount(amount: Int): GiftAmountDialog {
        // Clamped to at least 1: at 1, minus calls setAmount(0) and the amount stays 1.
        this.amount = maxOf(1, amount)
        view.findViewById<TextView>(R.id.tv_gift_amount).text = this.amount.toString()
        return this
    }

    fun setListener(listener: GiftAmountListener?): GiftAmountDialog {
        this.listener = listener
        return this
    }
}
