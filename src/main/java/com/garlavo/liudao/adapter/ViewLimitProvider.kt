/*
 * Returns the view limit from the application's privilege info, or null when no privilege info is
 * set.
 */
package com.garlavo.liudao.adapter

import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.model.entity.PrivilegeInfoEntity

object ViewLimitProvider : () -> PrivilegeInfoEntity.ViewLimit? {
    override fun invoke(): PrivilegeInfoEntity.ViewLimit? =
        LiuDaoApplication.instance.privilegeInfo?.view_limit
}
