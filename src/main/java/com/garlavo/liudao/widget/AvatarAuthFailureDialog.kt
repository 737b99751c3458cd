/*
 * Shows an avatar-verification failure dialog with an avatar and three actions: a positive button,
 * a negative button and an abandon link. create() looks up the four views, caches them in fields
 * and builds the platform Dialog at 84% of screen width. The setters then act only on those cached
 * fields. The fields start null and the listener setters use safe calls, so a listener setter
 * called before create() changes nothing and its action stays unwired. Each action's handler runs
 * the caller's listener and then dismisses the dialog. All methods but getLayoutId defer to
 * PatchProxy first when a patch handles them.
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
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.BaseDialog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class AvatarAuthFailureDialog(context: Context) : BaseDialog(context) {

    /**
     * Cached by create() and null until then.
     */
    private var avatarView: ImageView? = null
    private var positiveButton: Button? = null
    private var negativeButton: Button? = null
    private var abandonAuthView: TextView? = null

    override fun getLayoutId(): Int = R.layout.dialog_avatar_auth_failure

    fun setAvatar(url: String?): AvatarAuthFailureDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(url), this, changeQuickRedirect, false, 8016, arrayOf<Class<*>>(String::class.java), AvatarAuthFailureDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AvatarAuthFailureDialog
        }
        // avatarView is passed as it stands, so this must follow create() to reach the real
        // ImageView. ic_user_avatar_default is passed as the drawable.
        UiUtils.loadImageWithRoundTransform(context, avatarView, url, R.drawable.ic_user_avatar_default)
        return this
    }

    fun create(): AvatarAuthFailureDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 8015, arrayOf<Class<*>>(), AvatarAuthFailureDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AvatarAuthFailureDialog
        }
        avatarView = contentView.findViewById(R.id.iv_user_avatar)
        positiveButton = contentView.findViewById(R.id.btn_dialog_positive)
        negativeButton = contentView.findViewById(R.id.btn_dialog_negative)
        abandonAuthView = contentView.findViewById(R.id.tv_abandon_auth)
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(contentView, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT))
        return this
    }

    fun setPositiveListener(listener: View.OnClickListener?): AvatarAuthFailureDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(listener), this, changeQuickRedirect, false, 8017, arrayOf<Class<*>>(View.OnClickListener::class.java), AvatarAuthFailureDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AvatarAuthFailureDialog
        }
        // The listener runs first, then the dialog is dismissed; with a null listener the button
        // simply closes the dialog. Calling this again replaces the earlier handler, since a View
        // keeps only one click listener.
        positiveButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 8022, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) return
                listener?.onClick(v)
                dialog.dismiss()
            }
        })
        return this
    }

    fun setNegativeListener(listener: View.OnClickListener?): AvatarAuthFailureDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(listener), this, changeQuickRedirect, false, 8018, arrayOf<Class<*>>(View.OnClickListener::class.java), AvatarAuthFailureDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AvatarAuthFailureDialog
        }
        negativeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 8021, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) return
                listener?.onClick(v)
                dialog.dismiss()
            }
        })
        return this
    }

    fun setAbandonAuthListener(listener: View.OnClickListener?): AvatarAuthFailureDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(listener), this, changeQuickRedirect, false, 8019, arrayOf<Class<*>>(View.OnClickListener::class.java), AvatarAuthFailureDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AvatarAuthFailureDialog
        }
        // The abandon text view acts like a third button: any click closes the dialog after the
        // listener has run.
        abandonAuthView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 8020, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) return
                listener?.onClick(v)
                dialog.dismiss()
            }
        })
        return this
    }

    companion object {
        // Set by the Robust hotfix framework when a patch is loaded.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
