/*
 * build sizes the dialog to 84% of the screen width and makes its button only close it. setBanners
 * fills the container with one inflated card per user, and setButtonText changes the label. The
 * setters work on the same content view, so they may be called before or after build.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.UserBannerEntity
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.BaseDialog

/**
 * The users the server recommends on the first visit of the home tab (UserBannerEntity): a card a user,
 * with avatar, name, the year, city, job and height line and the sentence, and the button that closes it.
 */
class UserBannerDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_user_banner
    }

    fun build(): UserBannerDialog {
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT))
        view.findViewById<Button>(R.id.btn_dialog_positive).setOnClickListener { dialog.dismiss() }
        return this
    }

    fun setBanners(users: List<UserBannerEntity.User>?): UserBannerDialog {
        val container = view.findViewById<LinearLayout>(R.id.ll_user_banner)
        // Clears earlier cards so a second call replaces rather than appends; a null list leaves
        // the container empty.
        container.removeAllViews()
        users?.forEach { user ->
            val card = LayoutInflater.from(context).inflate(R.layout.list_item_user_banner, container, false)
            UiUtils.loadImageWithPlaceholder(context, card.findViewById<ImageView>(R.id.iv_user_avatar), user.headimg,
                    R.drawable.ic_user_avatar_default)
            card.findViewById<TextView>(R.id.tv_user_name).text = user.nickname
            card.findViewById<TextView>(R.id.tv_user_info).text =
                    listOf(user.year, user.city_name, user.job_name, user.height).filter { !it.isNullOrEmpty() }.joinToString(" · ")
            card.findViewById<TextView>(R.id.tv_user_sign).apply {
                text = user.text
                // An empty sentence hides its view, so it takes no space on the card.
                visibility = if (user.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            container.addView(card)
        }
        return this
    }

    fun setButtonText(text: String?): UserBannerDialog {
        // A null or empty text keeps the layout's own label.
        if (!text.isNullOrEmpty()) view.findViewById<Button>(R.id.btn_dialog_positive).text = text
        return this
    }
}
