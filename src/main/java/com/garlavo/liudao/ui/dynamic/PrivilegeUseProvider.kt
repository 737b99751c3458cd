/*
 * Supplies the current privilege usage entity, or null when the application instance or its
 * privilege info is missing.
 */
package com.garlavo.liudao.ui.dynamic

import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.model.entity.PrivilegeUseEntity

object PrivilegeUseProvider : (() -> PrivilegeUseEntity?) {

    override fun invoke(): PrivilegeUseEntity? {
        return LiuDaoApplication.instance?.privilegeInfo?.privileges
    }

}
