/*
 * Holds a simple alert's title, message and two labelled buttons with BaseDialog click listeners;
 * all fields default to null.
 */
package com.garlavo.liudao.model

import com.renvafen.widget.BaseDialog

data class CustomAlertShow(
        val title: CharSequence? = null,
        val message: CharSequence? = null,
        val positiveBtn: String? = null,
        val positiveClick: BaseDialog.ButtonClickListener? = null,
        val negativeBtn: String? = null,
        val negativeClick: BaseDialog.ButtonClickListener? = null
)
