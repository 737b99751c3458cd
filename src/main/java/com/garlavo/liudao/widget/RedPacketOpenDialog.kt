/*
 * Shows a dialog with a sender's avatar, name and remark, plus an open button that notifies a
 * listener. initDialog looks up the three views and wires both buttons. It must therefore run
 * before setRemark, because until then the remark view is null and setRemark sets nothing. The
 * setters return the dialog, so calls can be chained after initDialog.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.R
import com.renvafen.widget.BaseDialog
import com.netease.nimui.userinfo.UserInfoBinder

/**
 * 红包开启弹框
 */
class RedPacketOpenDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ib_rp_open -> {
                // Here the listener is called before dismiss2, which is the reverse of the confirm
                // order in the picker and reply dialogs.
                openListener?.onRedPacketOpen()
                dismiss2()
            }
            R.id.iv_dialog_cancel -> dismiss2()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_red_packet_open
    }

    fun initDialog(): RedPacketOpenDialog {
        avatarView = contentView.findViewById(R.id.iv_user_avatar)
        nameView = contentView.findViewById(R.id.tv_user_name)
        remarkView = contentView.findViewById(R.id.tv_rp_remark)

        contentView.findViewById<ImageButton>(R.id.ib_rp_open).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.iv_dialog_cancel).setOnClickListener(this)

        dialog = Dialog(context, R.style.AlertDialogStyle)
        // Wrap-content layout params let the layout's own size decide the dialog's size, instead
        // of the full-width window the bottom sheets use.
        dialog.setContentView(
            contentView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        return this
    }

    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var remarkView: TextView? = null

    private var openListener: OnRedPacketOpenListener? = null

    fun setOpenListener(listener: OnRedPacketOpenListener?): RedPacketOpenDialog {
        openListener = listener
        return this
    }

    fun loadUserAvatar(url: String?): RedPacketOpenDialog {
        // The url goes to UserInfoBinder together with the avatar and name views, with avatar
        // style 2 and a fallback drawable set before bind.
        UserInfoBinder(context, url, avatarView, nameView)
            .setAvatarStyle(2)
            .setDefaultAvatar(R.drawable.ic_user_avatar_default)
            .bind()

        return this
    }

    fun setRemark(remark: String?): RedPacketOpenDialog {
        remarkView?.text = remark

        return this
    }

    interface OnRedPacketOpenListener {
        fun onRedPacketOpen()
    }
}
