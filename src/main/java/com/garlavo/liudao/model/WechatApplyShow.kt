/*
 * Holds the texts and button settings for a dialog that shows WeChat and QQ contact details.
 */
package com.garlavo.liudao.model

import com.renvafen.widget.BaseDialog

/**
 * Only positiveEnable has a non-null default (true); every other field defaults to null, so
 * callers can name any subset of fields or copy() with changes.
 */
data class WechatApplyShow(val title: String? = null,
                           val wechat: String? = null,
                           val qq: String? = null,
                           val wechatUnlock: String? = null,
                           val qqUnlock: String? = null,
                           val chatUnlock: String? = null,
                           val positiveBtn: String? = null,
                           val positiveEnable: Boolean = true,
                           val positiveClick: BaseDialog.ButtonClickListener? = null,
                           val negativeBtn: String? = null,
                           val negativeClick: BaseDialog.ButtonClickListener? = null)
