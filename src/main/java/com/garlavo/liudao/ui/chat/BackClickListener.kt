/*
 * Dialog button listener that opens the VIP flow through the given view model on every click.
 */
package com.garlavo.liudao.ui.chat

import android.view.View
import com.garlavo.liudao.base.WechatUnlockViewModel
import com.renvafen.widget.BaseDialog

class BackClickListener(private val viewModel: WechatUnlockViewModel) : BaseDialog.ButtonClickListener {
    override fun onClick(view: View) {
        viewModel.openVip()
    }
}
