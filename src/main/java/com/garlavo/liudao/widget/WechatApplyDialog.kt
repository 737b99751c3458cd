/*
 * Builds a fixed-width confirmation dialog from a layout and fills it in with chained setters,
 * each of which returns this. Call initDialog first: it wires the cancel icon and creates the
 * dialog that the button handlers later dismiss. The text setters write their views at once. The
 * setters for the optional sections also record whether their text was non-empty. show() turns
 * those records into visibility calls just before display, so setters called after show() do not
 * change which sections appear. Every method first offers the call to the Robust PatchProxy.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.setVisible
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class WechatApplyDialog(context: Context) : BaseDialog(context) {

    /**
     * Flags written by the setters and read only in show(). They start false, so a section whose
     * setter is never called is passed false to setVisible.
     */
    private var hasQq: Boolean = false
    private var hasQqUnlock: Boolean = false
    private var hasWechatUnlock: Boolean = false
    private var hasChatUnlock: Boolean = false
    private var hasNegativeText: Boolean = false

    override public fun getLayoutId(): Int {
        return R.layout.dialog_wechat_apply
    }

    public fun initDialog(): WechatApplyDialog {
        // When a Robust patch is installed in changeQuickRedirect and reports support, its result
        // replaces this method's body. The same check opens every method and listener below.
        val result = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 8459, arrayOfNulls<Class<*>>(0), WechatApplyDialog::class.java)
        if (result.isSupported) {
            return result.result as WechatApplyDialog
        }
        // The cancel icon calls BaseDialog's dismiss(), while the positive and negative handlers
        // call dismiss() on the dialog field directly.
        contentView.findViewById<ImageView>(ViewIds.ViewId.iv_dialog_cancel)
                .setOnClickListener(object : View.OnClickListener {
                    override public fun onClick(v: View?) {
                        if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 8472, arrayOf<Class<*>?>(android.view.View::class.java), Void::class.javaPrimitiveType).isSupported) {
                            return
                        }
                        dismiss()
                    }
                })
        // Replaces whatever dialog the base class held, so initDialog has to run before
        // setContentView, show() or any button handler uses it.
        dialog = Dialog(context, R.style.AlertDialogStyle)
        // The width is 84% of the screen width, truncated to an int, for example 1080 px times
        // 0.84 gives 907.2 and then 907. The height wraps the content.
        dialog.setContentView(contentView, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        return this
    }

    public fun setTitle(title: String?): WechatApplyDialog {
        val result = PatchProxy.proxy(arrayOf<Any?>(title), this, changeQuickRedirect, false, 8460, arrayOf<Class<*>?>(String::class.java), WechatApplyDialog::class.java)
        if (result.isSupported) {
            return result.result as WechatApplyDialog
        }
        contentView.findViewById<TextView>(ViewIds.ViewId.tv_dialog_title).text = title
        return this
    }

    public fun setWechat(wechat: String?): WechatApplyDialog {
        val result = PatchProxy.proxy(arrayOf<Any?>(wechat), this, changeQuickRedirect, false, 8461, arrayOf<Class<*>?>(String::class.java), WechatApplyDialog::class.java)
        if (result.isSupported) {
            return result.result as WechatApplyDialog
        }
        contentView.findViewById<TextView>(ViewIds.ViewId.tv_user_wechat).text = wechat
        return this
    }

    public fun setQq(qq: String?): WechatApplyDialog {
        val result = PatchProxy.proxy(arrayOf<Any?>(qq), this, changeQuickRedirect, false, 8462, arrayOf<Class<*>?>(String::class.java), WechatApplyDialog::class.java)
        if (result.isSupported) {
            return result.result as WechatApplyDialog
        }
        contentView.findViewById<TextView>(ViewIds.ViewId.tv_user_qq).text = qq
        // A null or empty qq gives false, and show() then passes false to setVisible for the
        // fl_user_qq container rather than for the text view itself.
        hasQq = !qq.isNullOrEmpty()
        return this
    }

    public fun setWechatUnlock(wechatUnlock: String?): WechatApplyDialog {
        val result = PatchProxy.proxy(arrayOf<Any?>(wechatUnlock), this, changeQuickRedirect, false, 8463, arrayOf<Class<*>?>(String::class.java), WechatApplyDialog::class.java)
        if (result.isSupported) {
            return result.result as WechatApplyDialog
        }
        contentView.findViewById<TextView>(ViewIds.ViewId.tv_wechat_unlock).text = wechatUnlock
        // The same null-or-empty rule applies here. The flag later controls the tv_wechat_unlock
        // text view directly.
        hasWechatUnlock = !wechatUnlock.isNullOrEmpty()
        return this
    }

    public fun setQqUnlock(qqUnlock: String?): WechatApplyDialog {
        val result = PatchProxy.proxy(arrayOf<Any?>(qqUnlock), this, changeQuickRedirect, false, 8464, arrayOf<Class<*>?>(String::class.java), WechatApplyDialog::class.java)
        if (result.isSupported) {
            return result.result as WechatApplyDialog
        }
        contentView.findViewById<TextView>(ViewIds.ViewId.tv_qq_unlock).text = qqUnlock
        hasQqUnlock = !qqUnlock.isNullOrEmpty()
        return this
    }

    public fun setChatUnlock(chatUnlock: String?): WechatApplyDialog {
        val result = PatchProxy.proxy(arrayOf<Any?>(chatUnlock), this, changeQuickRedirect, false, 8465, arrayOf<Class<*>?>(String::class.java), WechatApplyDialog::class.java)
        if (result.isSupported) {
            return result.result as WechatApplyDialog
        }
        // The text goes to tv_chat_unlock, but show() applies hasChatUnlock to its container
        // fl_chat_unlock.
        contentView.findViewById<TextView>(ViewIds.ViewId.tv_chat_unlock).text = chatUnlock
        hasChatUnlock = !chatUnlock.isNullOrEmpty()
        return this
    }

    public fun setPositiveEnabled(enabled: Boolean): WechatApplyDialog {
        // The boolean is passed to the proxy as a byte, 1 or 0, while the declared parameter type
        // stays the primitive boolean.
        val result = PatchProxy.proxy(arrayOf<Any?>((if (enabled) 1 else 0).toByte()), this, changeQuickRedirect, false, 8468, arrayOf<Class<*>?>(java.lang.Boolean.TYPE), WechatApplyDialog::class.java)
        if (result.isSupported) {
            return result.result as WechatApplyDialog
        }
        // No flag is kept here; the button's enabled state changes immediately and show() does not
        // touch it.
        contentView.findViewById<Button>(ViewIds.ViewId.btn_dialog_positive).isEnabled = enabled
        return this
    }

    public fun setPositiveButton(text: String?, onPositiveClick: View.OnClickListener?): WechatApplyDialog {
        val result = PatchProxy.proxy(arrayOf<Any?>(text, onPositiveClick), this, changeQuickRedirect, false, 8466, arrayOf<Class<*>?>(String::class.java, android.view.View.OnClickListener::class.java), WechatApplyDialog::class.java)
        if (result.isSupported) {
            return result.result as WechatApplyDialog
        }
        contentView.findViewById<Button>(ViewIds.ViewId.btn_dialog_positive).text = text
        // The caller's listener runs first, and then the dialog is dismissed whatever the listener
        // does. A null listener only dismisses.
        contentView.findViewById<Button>(ViewIds.ViewId.btn_dialog_positive).setOnClickListener(object : View.OnClickListener {
            override public fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 8474, arrayOf<Class<*>?>(android.view.View::class.java), Void::class.javaPrimitiveType).isSupported) {
                    return
                }
                onPositiveClick?.onClick(v)
                dialog.dismiss()
            }
        })
        return this
    }

    public fun setNegativeButton(text: String?, onNegativeClick: View.OnClickListener?): WechatApplyDialog {
        val result = PatchProxy.proxy(arrayOf<Any?>(text, onNegativeClick), this, changeQuickRedirect, false, 8469, arrayOf<Class<*>?>(String::class.java, android.view.View.OnClickListener::class.java), WechatApplyDialog::class.java)
        if (result.isSupported) {
            return result.result as WechatApplyDialog
        }
        contentView.findViewById<Button>(ViewIds.ViewId.btn_dialog_negative).text = text
        contentView.findViewById<Button>(ViewIds.ViewId.btn_dialog_negative).setOnClickListener(object : View.OnClickListener {
            override public fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 8473, arrayOf<Class<*>?>(android.view.View::class.java), Void::class.javaPrimitiveType).isSupported) {
                    return
                }
                onNegativeClick?.onClick(v)
                dialog.dismiss()
            }
        })
        // The click handler is attached even for null or empty text, but show() then passes false
        // to setVisible for this button.
        hasNegativeText = !text.isNullOrEmpty()
        return this
    }

    override public fun show() {
        // Applies all five flags before super.show(), so the sections are already set when the
        // dialog is displayed. Calling show() again re-applies the current flags.
        if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 8471, arrayOfNulls<Class<*>>(0), Void::class.javaPrimitiveType).isSupported) {
            return
        }
        var userQqLayout = contentView.findViewById<FrameLayout>(ViewIds.ViewId.fl_user_qq)
        userQqLayout.setVisible(hasQq)
        var wechatUnlock = contentView.findViewById<TextView>(ViewIds.ViewId.tv_wechat_unlock)
        wechatUnlock.setVisible(hasWechatUnlock)
        var qqUnlock = contentView.findViewById<TextView>(ViewIds.ViewId.tv_qq_unlock)
        qqUnlock.setVisible(hasQqUnlock)
        var chatUnlock = contentView.findViewById<FrameLayout>(ViewIds.ViewId.fl_chat_unlock)
        chatUnlock.setVisible(hasChatUnlock)
        var negativeText = contentView.findViewById<Button>(ViewIds.ViewId.btn_dialog_negative)
        negativeText.setVisible(hasNegativeText)
        super.show()
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
