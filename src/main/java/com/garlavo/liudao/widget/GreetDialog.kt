package com.garlavo.liudao.widget

import android.os.Build
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.router.PostEventRouter
import com.renvafen.router.Router
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.BaseDialog

/**
 * 打招呼对话框
 */
class GreetDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    /**
     * When null, a valid confirm only dismisses the dialog.
     */
    private var confirmListener: OnConfirmListener? = null
    /**
     * Position in greetings of the text in the input; starts at 0 to match the greeting that
     * show() loads.
     */
    private var greetIndex: Int = 0
    /**
     * Filled only through setGreetings; nothing in this class removes entries, so repeated calls
     * add to what is already there.
     */
    private val greetings = ArrayList<String>()

    interface OnConfirmListener {
        fun onConfirm(text: String)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_one_key_greet
    }

    fun setOnConfirmListener(listener: OnConfirmListener?): GreetDialog {
        confirmListener = listener
        return this
    }

    /**
     * Only the contents of list are taken via addAllIfNotEmpty; the caller's list object itself is
     * not kept.
     */
    fun setGreetings(list: ArrayList<String>?): GreetDialog {
        greetings.addAllIfNotEmpty(list)
        return this
    }

    /**
     * Must run before show() and before any click, because it assigns the dialog that onClick
     * dismisses.
     */
    fun build(): GreetDialog {
        contentView.findViewById<ImageView>(ViewId.iv_dialog_cancel).setOnClickListener(this)
        contentView.findViewById<TextView>(ViewId.tv_greet_pre).setOnClickListener(this)
        contentView.findViewById<TextView>(ViewId.tv_greet_next).setOnClickListener(this)
        contentView.findViewById<Button>(ViewId.btn_dialog_positive).setOnClickListener(this)
        // Updates the counter on every text change, e.g. 15 characters give "15/200".
        RxTextView.textChanges(contentView.findViewById(ViewId.et_dialog_input))
            .subscribe { c -> contentView.findViewById<TextView>(ViewId.tv_input_count).text = "%1${'$'}s/200".format(c.length) }

        /*
         * 初始化dialog
         */
        dialog = BaseDialog.KeyboardDialog(context, R.style.AlertDialogStyle)
        // Width is 84% of the screen, e.g. 1080 px gives 907.2, truncated to 907.
        dialog.setContentView(contentView,
                ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))

        return this
    }

    override fun show() {
        super.show()
        // With greetings present, the input is filled and the cursor goes to the end; with none,
        // "next" is disabled so the input stays as the user types it.
        if (greetings.isNotEmpty()) {
            val content = greetings[0]
            contentView.findViewById<EditText>(ViewId.et_dialog_input).apply {
                setText(content)
                setSelection(content.length)
            }
        } else {
            contentView.findViewById<TextView>(ViewId.tv_greet_next).isEnabled = false
        }

       // Uses the same album_auth == 1 check as the confirm click, so the label matches the action
       // taken.
       contentView.findViewById<Button>(ViewId.btn_dialog_positive).text = if (LocalDataCache.userInfoTable.album_auth == 1) "给附近的男士打招呼" else "完成认证，一键打招呼"

        /*
         * 设置输入框获取焦点
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Focus is requested only on API 28 and later.
            contentView.findViewById<EditText>(ViewId.et_dialog_input).requestFocus()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_dialog_cancel -> dismiss2()
            // Steps back with pre-decrement, then disables "previous" once index 0 is reached.
            R.id.tv_greet_pre -> {
                contentView.findViewById<EditText>(ViewId.et_dialog_input).apply {
                    val content = greetings[--greetIndex]
                    setText(content)
                    setSelection(content.length)
                    contentView.findViewById<TextView>(ViewId.tv_greet_pre).isEnabled = greetIndex > 0
                }
            }
            R.id.tv_greet_next -> {
                // With zero or one greeting there is nothing to step to, so the click does
                // nothing.
                if (greetings.size > 1) {
                    contentView.findViewById<EditText>(ViewId.et_dialog_input).apply {
                        // Wraps from the last entry to the first, e.g. with 3 greetings: 2 → 0, 0
                        // → 1.
                        greetIndex = if (greetIndex == (greetings.size - 1)) 0 else ++greetIndex
                        val content = greetings[greetIndex]
                        setText(content)
                        setSelection(content.length)
                        contentView.findViewById<TextView>(ViewId.tv_greet_pre).isEnabled = greetIndex > 0
                    }
                }
            }
            // The text is trimmed before the check, so whitespace-only input counts as empty. An
            // empty input shows a toast and keeps the dialog open.
            R.id.btn_dialog_positive -> {
                if (LocalDataCache.userInfoTable.album_auth == 1) {
                    val input = contentView.findViewById<EditText>(ViewId.et_dialog_input).text.toString().trim()
                    if (input.isEmpty()) {
                        UiUtils.showToast(context, "请输入打招呼内容")
                        return
                    }
                    confirmListener?.onConfirm(input)
                    dialog.dismiss()
                } else {
                    // Without album_auth == 1, the dialog closes and the auth route opens with a
                    // PostEventRouter callback; the listener is not called.
                    dialog.dismiss()
                    Router.getInstance().buildRequest("liudao://auth")
                            .setCallback(PostEventRouter())
                            .navigate()
                }
            }
        }
    }
}
