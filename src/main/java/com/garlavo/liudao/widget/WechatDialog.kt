/*
 * Shows a centred contact card with a WeChat ID and, optionally, a QQ number, each copyable to the
 * clipboard. initViews wires the copy and close controls and sizes the dialog. setWechat and setQq
 * fill the text views, and setQq also records whether a QQ number exists. show() uses that flag to
 * pick one of two content layouts, so setQq must be called before show() for its value to decide
 * the layout.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.setVisible
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.BaseDialog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class WechatDialog(context: Context): BaseDialog(context),
    View.OnClickListener {
    /**
     * False until setQq receives a non-empty value; it decides which content layout show()
     * reveals.
     */
    private var hasQq = false

    fun initViews(): WechatDialog {
        val proxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 8482, arrayOfNulls<Class<*>>(0), WechatDialog::class.java)
        if(proxyResult.isSupported) {
            return proxyResult.result as WechatDialog
        } else {
            view.findViewById<TextView>(ViewIds.ViewId.tv_copy_wechat).setOnClickListener(this)
            view.findViewById<TextView>(ViewIds.ViewId.tv_copy_qq).setOnClickListener(this)
            view.findViewById<Button>(ViewIds.ViewId.btn_copy_wechat).setOnClickListener(this)
            view.findViewById<ImageView>(ViewIds.ViewId.iv_dialog_cancel).setOnClickListener(this)
            dialog = Dialog(context, R.style.AlertDialogStyle)
            // Width is 84% of the screen width, truncated: for example, 1080 px gives 907 px.
            // Height wraps the content.
            dialog.setContentView(view, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context)*0.84f).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT))
            return this
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_wechat_view
    }

    fun setWechat(wechat: String?): WechatDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(wechat), this, changeQuickRedirect, false, 8483, arrayOf<Class<*>>(String::class.java), WechatDialog::class.java)
        if(proxyResult.isSupported) {
            return proxyResult.result as WechatDialog
        } else {
            // Both WeChat text views get the same value, so the ID appears whichever content
            // layout is visible.
            view.findViewById<TextView>(ViewIds.ViewId.tv_user_wechat).text = wechat
            view.findViewById<TextView>(ViewIds.ViewId.tv_user_wechat2).text = wechat
            return this
        }
    }

    fun setQq(qq: String?): WechatDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(qq), this, changeQuickRedirect, false, 8484, arrayOf<Class<*>>(String::class.java), WechatDialog::class.java)
        if(proxyResult.isSupported) {
            return proxyResult.result as WechatDialog
        } else {
            view.findViewById<TextView>(ViewIds.ViewId.tv_user_qq).text = qq
            // Null and empty both count as no QQ: the length falls back to 0, and 0 > 0 is false.
            hasQq = qq?.length?:0 > 0
            return this
        }
    }

    override fun show() {
        if(!PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 8486, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
            // Exactly one of the two layouts is visible: the first when a QQ number was set, the
            // second otherwise.
            view.findViewById<LinearLayout>(ViewIds.ViewId.ll_dialog_content).setVisible(hasQq)
            view.findViewById<LinearLayout>(ViewIds.ViewId.ll_dialog_content2).setVisible(!hasQq)
            super.show()
        }
    }

    override fun onClick(v: View) {
        if(!PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 8485, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            when(v.id) {
                // Both WeChat copy controls copy the text currently shown in tv_user_wechat, so
                // the clipboard gets the value from the last setWechat call.
                R.id.btn_copy_wechat, R.id.tv_copy_wechat -> {
                    // 复制到剪贴板
                    LiuDaoApplication.instance
                            .clipboard.setText(view.findViewById<TextView>(ViewIds.ViewId.tv_user_wechat).text)
                    UiUtils.showToast(context, "已复制微信号")
                }
                R.id.iv_dialog_cancel -> dismiss2()
                // The QQ copy reads tv_user_qq the same way; for a null or empty QQ it copies
                // empty text.
                R.id.tv_copy_qq -> {
                    // 复制到剪贴板
                    LiuDaoApplication.instance
                            .clipboard.setText(view.findViewById<TextView>(ViewIds.ViewId.tv_user_qq).text)
                    UiUtils.showToast(context, "已复制QQ号")
                }
            }
        }
    }

    companion object {
        @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
