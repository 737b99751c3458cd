/*
 * Supplies the application's current app config on demand, or null when no application instance
 * exists.
 */
package com.garlavo.liudao.ui.dynamic

import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.model.entity.AppConfigEntity

object AppConfigProvider : (() -> AppConfigEntity?) {

    override fun invoke(): AppConfigEntity? {
        return LiuDaoApplication.instance?.appConfig
    }
}
