/*
 * Shows an app-update prompt with a version line, release notes, positive and negative buttons,
 * and an optional forced mode. create() caches the four views in fields and builds the platform
 * Dialog at 84% of screen width. The text and button setters use safe calls on those fields, so
 * they only take effect after create(). forceUpdate is read at two moments. When show() runs, it
 * hides the negative button and moves the positive one; when the positive button is clicked, it
 * keeps the dialog open. setForceUpdate must therefore come before show() for the layout change,
 * while the click path uses whatever value is current. All methods except getLayoutId and
 * setForceUpdate check PatchProxy first.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.setVisible
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class UpdateDialog(context: Context) : BaseDialog(context) {

    private var versionView: TextView? = null
    private var contentView2: TextView? = null

    private var negativeButton: Button? = null
    private var positiveButton: Button? = null
    /**
     * Defaults to false, so unless setForceUpdate(true) is called the dialog behaves as an
     * optional update.
     */
    private var forceUpdate = false

    // A forced update hides the negative button and shifts the positive one.
    private fun updateButtonLayout() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 7966, arrayOf<Class<*>>(), Void.TYPE).isSupported) return
        if (forceUpdate) {
            negativeButton?.setVisible(false)
            // The margin is changed only when the button sits in a LinearLayout. With any other
            // kind of layout params the button keeps its position. When forceUpdate is false
            // nothing here runs, so earlier changes are never reverted.
            val layoutParams = positiveButton?.layoutParams
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.leftMargin = ScreenAdapter.adaptWidth(56)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_app_update
    }

    fun create(): UpdateDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 7961, arrayOf<Class<*>>(), UpdateDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as UpdateDialog
        }
        versionView = contentView.findViewById(R.id.tv_app_version)
        contentView2 = contentView.findViewById(R.id.tv_update_content)
        negativeButton = contentView.findViewById(R.id.btn_dialog_negative)
        positiveButton = contentView.findViewById(R.id.btn_dialog_positive)

        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(contentView, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT))
        return this
    }

    fun setVersion(version: String?): UpdateDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(version), this, changeQuickRedirect, false, 7962, arrayOf<Class<*>>(String::class.java), UpdateDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as UpdateDialog
        }
        versionView?.text = version
        return this
    }

    fun setUpdateContent(content: String?): UpdateDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(content), this, changeQuickRedirect, false, 7963, arrayOf<Class<*>>(String::class.java), UpdateDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as UpdateDialog
        }
        contentView2?.text = content
        return this
    }

    fun setNegativeButton(text: String?): UpdateDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(text), this, changeQuickRedirect, false, 7964, arrayOf<Class<*>>(String::class.java), UpdateDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as UpdateDialog
        }
        negativeButton?.text = text
        // The negative button only closes the dialog; this setter takes no caller listener.
        negativeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 7968, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) return
                dialog.dismiss()
            }
        })
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener?): UpdateDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(text, listener), this, changeQuickRedirect, false, 7965, arrayOf<Class<*>>(String::class.java, View.OnClickListener::class.java), UpdateDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as UpdateDialog
        }
        positiveButton?.text = text
        positiveButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 7969, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) return
                listener?.onClick(v)
                // In forced mode the dialog stays open after the listener has run. The label is
                // replaced with a downloading message and the button is disabled, so a second tap
                // cannot fire the listener again.
                if (forceUpdate) {
                    positiveButton?.text = "正在下载..."
                    positiveButton?.isEnabled = false
                    return
                }
                dialog.dismiss()
            }
        })
        return this
    }

    fun setForceUpdate(force: Boolean): UpdateDialog {
        forceUpdate = force
        return this
    }

    override fun show() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 7967, arrayOf<Class<*>>(), Void.TYPE).isSupported) return
        // The layout adjustment runs after super.show(), so it acts on the views of the dialog
        // that is already showing.
        super.show()
        updateButtonLayout()
    }

    companion object {
        // Set by the Robust hotfix framework when a patch is loaded.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
