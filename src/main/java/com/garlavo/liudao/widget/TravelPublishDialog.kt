/*
 * Collects a short travel post for a destination city. The dialog shows the city, a text field
 * with a live length counter out of 160, and positive and negative buttons. builder() looks up the
 * views, starts the counter and stores a Dialog 92% of the screen width. The setters that follow
 * depend on those lookups and do nothing while the fields are still null.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog
import io.reactivex.functions.Consumer

class TravelPublishDialog(context: Context) : BaseDialog(context) {

    private var cityView: TextView? = null
    private var contentEdit: EditText? = null
    private var positiveButton: Button? = null
    private var negativeButton: Button? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_dynamic_travel
    }

    fun setPositiveListener(listener: View.OnClickListener?): TravelPublishDialog {
        negativeButton?.setOnClickListener {
            listener?.onClick(it)
            dialog.dismiss()
        }
        return this
    }

    fun setSubmitListener(listener: TextSubmitListener?): TravelPublishDialog {
        positiveButton?.setOnClickListener {
            // Input that is empty after trimming submits the hint instead. For example, with a
            // hint set through setHint and a field holding only spaces, onSubmit receives the hint
            // text.
            val content = (contentEdit?.text.toString().trim())
            listener?.onSubmit(if (content.isEmpty()) contentEdit?.hint.toString() else content)
            dialog.dismiss()
        }
        return this
    }

    fun setCity(city: String): TravelPublishDialog {
        cityView?.text = city
        return this
    }

    fun builder(): TravelPublishDialog {
        cityView = view.findViewById(R.id.tv_to_city)
        contentEdit = view.findViewById(R.id.et_publish_content)
        var tvInputCount = view.findViewById<TextView>(R.id.tv_input_count)
        positiveButton = view.findViewById(R.id.btn_dialog_positive)
        negativeButton = view.findViewById(R.id.btn_dialog_negative)
        view.findViewById<ImageView>(R.id.iv_dialog_cancel).setOnClickListener {
            dismiss()
        }
        // The elvis fallback gives textChanges a non-null view. RxTextView.textChanges emits the
        // current text on subscribe, so the counter shows 0/160 as soon as the dialog is built.
        RxTextView.textChanges(contentEdit ?: EditText(context)).subscribe(InputCountListener(tvInputCount))
        val dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.92f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        this.dialog = dialog
        return this
    }

    fun setHint(hint: String): TravelPublishDialog {
        contentEdit?.hint = hint
        return this
    }

    interface TextSubmitListener {
        fun onSubmit(text: String)
    }

    /**
     * Receives each text change, casts it to CharSequence and writes its length over 160, so
     * "hello" shows as 5/160. This class only displays the 160 limit and does not enforce it.
     */
    private class InputCountListener<T> constructor(private val tvInputCount: TextView) : Consumer<T> {

        override fun accept(t: T) {
            updateCount(t as CharSequence)
        }

        private fun updateCount(s: CharSequence) {
            tvInputCount.text = String.format("%1\$s/160", s.length)
        }
    }
}
