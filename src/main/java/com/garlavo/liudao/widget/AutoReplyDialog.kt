/*
 * Shows an auto-reply preview dialog with a title, a rounded avatar and the reply text. These are
 * set through chained setters that write straight into the BaseDialog contentView and return the
 * same instance. Because the setters do not rely on create(), they may be called before or after
 * it. create() binds the positive button to close the dialog and builds the platform Dialog at 84%
 * of screen width. All methods but getLayoutId first let PatchProxy return a patched result in
 * place of running their body.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.R
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.BaseDialog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class AutoReplyDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId() = R.layout.dialog_auto_reply_view

    fun setTitle(title: String?): AutoReplyDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(title), this, changeQuickRedirect, false, 8011, arrayOf<Class<*>>(String::class.java), AutoReplyDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AutoReplyDialog
        }
        contentView.findViewById<TextView>(R.id.tv_dialog_title).text = title
        return this
    }

    fun create(): AutoReplyDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 8010, arrayOf<Class<*>>(), AutoReplyDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AutoReplyDialog
        }
        // The button is wired here rather than in a setter, so it has one fixed job: closing the
        // dialog through BaseDialog's dismiss(), with no caller listener.
        contentView.findViewById<Button>(R.id.btn_dialog_positive)
                .setOnClickListener { view ->
                    if (PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 8014, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                        return@setOnClickListener
                    }
                    dismiss()
                }
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(contentView, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT))
        return this
    }

    fun setAvatar(url: String?): AutoReplyDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(url), this, changeQuickRedirect, false, 8012, arrayOf<Class<*>>(String::class.java), AutoReplyDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AutoReplyDialog
        }
        val avatarView = contentView.findViewById<ImageView>(R.id.iv_user_avatar)
        // The image is loaded by UiUtils, with list_item_place_photo passed as the drawable. A
        // null url is passed through unchanged.
        UiUtils.loadImageWithRoundTransform(context, avatarView, url, R.drawable.list_item_place_photo)
        return this
    }

    fun setReplyContent(replyContent: String?): AutoReplyDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(replyContent), this, changeQuickRedirect, false, 8013, arrayOf<Class<*>>(String::class.java), AutoReplyDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AutoReplyDialog
        }
        contentView.findViewById<TextView>(R.id.tv_reply_content).text = replyContent
        // ScrollingMovementMethod lets the TextView scroll its own text, so a reply longer than
        // the view's height can be scrolled inside it.
        contentView.findViewById<TextView>(R.id.tv_reply_content)
                .movementMethod = ScrollingMovementMethod.getInstance()
        return this
    }

    companion object {
        // Set by the Robust hotfix framework when a patch is loaded.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
