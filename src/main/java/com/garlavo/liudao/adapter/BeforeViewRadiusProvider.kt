/*
 * Returns the before-view corner radius from the application's image config, or 30 when the config
 * or its image section is null.
 */
package com.garlavo.liudao.adapter

import com.garlavo.liudao.LiuDaoApplication

object BeforeViewRadiusProvider : () -> Int {
    override fun invoke(): Int =
        LiuDaoApplication.instance.appConfig?.img_view_config?.android_before_view_radius_big ?: 30
}
