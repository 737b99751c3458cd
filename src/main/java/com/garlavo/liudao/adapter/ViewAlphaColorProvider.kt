/*
 * Builds a color by putting the configured alpha prefix, "bc" by default, before a fixed RGB;
 * Color.parseColor throws on malformed strings.
 */
package com.garlavo.liudao.adapter

import android.graphics.Color
import com.garlavo.liudao.LiuDaoApplication

object ViewAlphaColorProvider : () -> Int {
    override fun invoke(): Int =
        Color.parseColor("#" + (LiuDaoApplication.instance.appConfig?.img_view_config?.android_after_view_alpha_big
            ?: "bc") + "535664")
}
