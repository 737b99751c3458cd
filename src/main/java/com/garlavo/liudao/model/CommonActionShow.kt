/*
 * Holds what one action dialog should show: an optional custom view with its index, big title,
 * title, message with optional bottom margin, and up to three labelled buttons with BaseDialog
 * click listeners, all defaulted.
 */
package com.garlavo.liudao.model

import android.view.View
import com.renvafen.widget.BaseDialog

data class CommonActionShow(
        val customView: View? = null,
        val customViewIndex: Int = 0,
        val bigTitle: CharSequence? = null,
        val title: CharSequence? = null,
        val message: CharSequence? = null,
        val messageMarginBottom: Int? = null,
        val positiveBtn: String? = null,
        val positiveClick: BaseDialog.ButtonClickListener? = null,
        val negativeBtn: String? = null,
        val negativeClick: BaseDialog.ButtonClickListener? = null,
        val negativeBtn2: String? = null,
        val negativeClick2: BaseDialog.ButtonClickListener? = null
)
