/*
 * Shows a fixed-width input dialog with one text field. The positive button is enabled only while
 * the field holds text. Call initDialog first: it wires the cancel icon and creates a
 * BaseDialog.KeyboardDialog at 84% of the screen width. setInputCallback makes the positive button
 * pass the trimmed text to the callback and then dismiss. show() displays the dialog and then
 * starts watching the field's text to update the button. As in the other widgets, every method and
 * listener first gives a Robust patch the chance to take over.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import io.reactivex.functions.Consumer

class WechatInputDialog(context: Context) : BaseDialog(context) {
    override public fun getLayoutId(): Int {
        return R.layout.dialog_wechat_input
    }

    public fun initDialog(): WechatInputDialog {
        val result = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 8475, arrayOfNulls<Class<*>>(0), WechatInputDialog::class.java)
        if (result.isSupported) {
            return result.result as WechatInputDialog
        }
        contentView.findViewById<ImageView>(ViewIds.ViewId.iv_dialog_cancel)
                .setOnClickListener(object : View.OnClickListener {
                    override public fun onClick(v: View?) {
                        if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 8478, arrayOf<Class<*>?>(android.view.View::class.java), Void::class.javaPrimitiveType).isSupported) {
                            return
                        }
                        dismiss()
                    }
                })
        // This uses the base class's KeyboardDialog with the input style instead of a plain
        // Dialog. The width below works as in the other dialogs; for example, a 720 px screen
        // gives 604.
        dialog = BaseDialog.KeyboardDialog(context, R.style.InputDialogStyle)
        dialog.setContentView(contentView, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        return this
    }

    override public fun show() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 8477, arrayOfNulls<Class<*>>(0), Void::class.javaPrimitiveType).isSupported) {
            return
        }
        super.show()
        // The subscription starts after super.show(). RxTextView.textChanges emits the current
        // text on subscribe, so the button state is set at once and then again on every edit.
        RxTextView.textChanges(contentView.findViewById<EditText>(ViewIds.ViewId.et_user_wechat))
                .subscribe(object : Consumer<Any> {
                    override public fun accept(observable: Any?) {
                        if (PatchProxy.proxy(arrayOf<Any?>(observable), this, changeQuickRedirect, false, 8480, arrayOf<Class<*>?>(java.lang.Object::class.java), Void::class.javaPrimitiveType).isSupported) {
                            return
                        }
                        // The emitted item is cast to CharSequence before updatePositiveButton
                        // checks it.
                        updatePositiveButton(observable as CharSequence)
                    }

                    fun updatePositiveButton(s: CharSequence) {
                        if (PatchProxy.proxy(arrayOf<Any?>(s), this, changeQuickRedirect, false, 8481, arrayOf<Class<*>?>(CharSequence::class.java), Void::class.javaPrimitiveType).isSupported) {
                            return
                        }
                        // This checks the untrimmed text. For example, three spaces enable the
                        // button, yet the callback then receives an empty string after trim().
                        contentView.findViewById<Button>(ViewIds.ViewId.btn_dialog_positive).isEnabled = s.isNotEmpty()
                    }
                })
        // Focus is requested on the field only on API 28 (P) and above; on lower versions the
        // field is left unfocused here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            contentView.findViewById<EditText>(ViewIds.ViewId.et_user_wechat).requestFocus()
        }
    }

    public fun setInputCallback(callback: InputCallback?): WechatInputDialog {
        val result = PatchProxy.proxy(arrayOf<Any?>(callback), this, changeQuickRedirect, false, 8476, arrayOf<Class<*>?>(InputCallback::class.java), WechatInputDialog::class.java)
        if (result.isSupported) {
            return result.result as WechatInputDialog
        }
        contentView.findViewById<Button>(ViewIds.ViewId.btn_dialog_positive)
                .setOnClickListener(object : View.OnClickListener {
                    override public fun onClick(v: View?) {
                        if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 8479, arrayOf<Class<*>?>(android.view.View::class.java), Void::class.javaPrimitiveType).isSupported) {
                            return
                        }
                        // The text is trimmed before it is handed on, so "  abc " arrives as
                        // "abc". The callback runs before dismiss(), and a null callback only
                        // dismisses.
                        val wechat = contentView.findViewById<EditText>(ViewIds.ViewId.et_user_wechat).text.toString().trim()
                        callback?.onInput(wechat)
                        dismiss()
                    }
                })
        return this
    }

    /**
     * Receives the trimmed field text when the positive button is clicked; the value is never null
     * but may be empty.
     */
    public interface InputCallback {
        public fun onInput(wechat: String)

    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
