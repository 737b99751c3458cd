package com.garlavo.liudao.ui.chat

import android.content.ClipboardManager
import android.view.View
import com.garlavo.liudao.LiuDaoApplication
import com.renvafen.widget.ArrowPopup
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * 复制消息
 */
class ClipboardCopyListener constructor(private val message: IMMessage?, private val popup: ArrowPopup) : View.OnClickListener {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onClick(view: View?) {
        if (!PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 3818, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            // With no clipboard manager, the copy is skipped but the popup still closes.
            val manager: ClipboardManager? = LiuDaoApplication.instance.clipboard
            if (manager != null) {
                // A null message puts null text on the clipboard.
                manager.setText(message?.content)
            }

            popup.dismiss()
        }
    }
}
