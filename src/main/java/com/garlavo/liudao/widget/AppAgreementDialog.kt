/*
 * Shows a consent dialog whose body text holds two tappable agreement titles, each opening
 * MainActivity with a page address. Callers construct it and call build() to create the Dialog
 * sized from the screen width. They then call setAgreementText() and the button setters, which
 * find children of the inherited view and return this for chaining. Each public method first asks
 * PatchProxy whether a replacement handles the call; if so, it returns that result and skips its
 * own body.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.widget.textview.PressableSpan
import com.garlavo.liudao.widget.textview.SpanTouchFixTextView
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class AppAgreementDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_app_agreement
    }

    fun build(): AppAgreementDialog {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7953, arrayOf<Class<*>>(), AppAgreementDialog::class.java)
        if (result.isSupported) {
            return result.result as AppAgreementDialog
        }
        // Assigns the dialog field that the positive button later dismisses; the width is 84
        // percent of the screen width truncated to an int, so 1080 px gives 907 px, while the
        // height wraps the content.
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context).toFloat() * 0.84f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
                ))
        return this
    }

    fun setAgreementText(): AppAgreementDialog {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7954, arrayOf<Class<*>>(), AppAgreementDialog::class.java)
        if (result.isSupported) {
            return result.result as AppAgreementDialog
        }
        var preAppAgreementText = "欢迎来到示例社区！我们做了诸多有利于保护个人隐私的努力，各类权限都只在您的授权下获取，如：在相应的功能中，可能会获取您的位置信息、设备号信息等，以为您提供更好的使用体验。在使用示例社区APP前，请认真阅读并了解"
        var userAgreementText = "《示例社区用户协议》"
        var privacyAgreementText = "《示例社区隐私政策》"
        var postAppAgreementText = "，登录注册即表示已阅读并同意全部条款。"
        // The four parts are joined with a single 和 between the titles, and each title is 10
        // characters long. With P as the prefix length, the user title spans P to P+10, the
        // separator sits at P+10 and the privacy title spans P+11 to P+21, which are the offsets
        // the spans below use.
        var spannableString = SpannableStringBuilder("${preAppAgreementText}${userAgreementText}和${privacyAgreementText}$postAppAgreementText")
        // One color span is wrapped by CharacterStyle.wrap at each use, because attaching the same
        // span object twice to a Spannable only moves it rather than applying it again.
        var foregroundColorSpan = ForegroundColorSpan(context.resources.getColor(R.color.app_agreement_color))
        // User agreement title: colored and opens the agreement page
        spannableString.setSpan(CharacterStyle.wrap(foregroundColorSpan), preAppAgreementText.length, preAppAgreementText.length + userAgreementText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // PressableSpan gets the normal and pressed colors and handles the tap;
        // EXCLUSIVE_INCLUSIVE means text inserted right after a title would join its span, while
        // text inserted before it would not.
        spannableString.setSpan(object : PressableSpan(context.resources.getColor(R.color.app_agreement_color), context.resources.getColor(R.color.view_pressed)) {
            override fun onSpanClick(view: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 7958, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                // Opens MainActivity rather than a browser, passing the page address under url
                // along with the forward_page flag; the privacy span below does the same with a
                // different page id.
                context.startActivity(Intent(context, MainActivity::class.java)
                        .putExtra("url", "https://h.example/sample/#/article/page?id=13")
                        .putExtra("forward_page", true))
            }
        }, preAppAgreementText.length, preAppAgreementText.length + userAgreementText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // Privacy policy title, after the one-character separator
        spannableString.setSpan(CharacterStyle.wrap(foregroundColorSpan), preAppAgreementText.length + userAgreementText.length + 1, preAppAgreementText.length + userAgreementText.length + 1 + privacyAgreementText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(object : PressableSpan(context.resources.getColor(R.color.app_agreement_color), context.resources.getColor(R.color.view_pressed)) {
            override fun onSpanClick(view: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 7957, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                context.startActivity(Intent(context, MainActivity::class.java)
                        .putExtra("url", "https://h.example/sample/#/article/page?id=12")
                        .putExtra("forward_page", true))
            }
        }, preAppAgreementText.length + userAgreementText.length + 1, preAppAgreementText.length + userAgreementText.length + 1 + privacyAgreementText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        view.findViewById<SpanTouchFixTextView>(ViewIds.id.tv_app_agreement).apply {
            text = spannableString
            fixSpanTouch()
        }
        return this
    }

    fun setPositiveButton(listener: View.OnClickListener?): AppAgreementDialog {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(listener), this, changeQuickRedirect, false, 7955, arrayOf<Class<*>>(View.OnClickListener::class.java), AppAgreementDialog::class.java)
        if (result.isSupported) {
            return result.result as AppAgreementDialog
        }
        // The listener may be null; the click still dismisses the dialog after calling it, so
        // callers do not dismiss it themselves.
        view.findViewById<Button>(ViewIds.id.btn_dialog_positive).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 7960, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                listener?.onClick(v)
                dialog.dismiss()
            }
        })
        return this
    }

    fun setNegativeButton(listener: View.OnClickListener?): AppAgreementDialog {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(listener), this, changeQuickRedirect, false, 7956, arrayOf<Class<*>>(View.OnClickListener::class.java), AppAgreementDialog::class.java)
        if (result.isSupported) {
            return result.result as AppAgreementDialog
        }
        // Unlike the positive button, this one only forwards the click through ClickForwarder and
        // leaves the dialog open; a null listener makes the click do nothing.
        view.findViewById<Button>(ViewIds.id.btn_dialog_negative).setOnClickListener(ClickForwarder(listener))
        return this
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
