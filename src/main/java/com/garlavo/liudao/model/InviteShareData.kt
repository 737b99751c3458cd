package com.garlavo.liudao.model

import android.graphics.Bitmap

/**
 * What the web page's "inviteShare" call asks to share: a web page to the WeChat timeline (type 1), a WeChat
 * chat (type 2) or QQ (type 3) with its title, description, icon ([thumb]) and icon URL ([thumb2]);
 * or a poster saved to the pictures folder at [imagePath] (type 4).
 */
class InviteShareData(
        val type: Int,
        val webUrl: String? = null,
        val title: String? = null,
        val desc: String? = null,
        val thumb: Bitmap? = null,
        val thumb2: String? = null,
        val imagePath: String? = null
)
