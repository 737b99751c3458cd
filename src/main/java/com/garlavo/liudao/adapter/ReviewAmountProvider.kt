/*
 * Returns the review amount from the application's privilege info, or null when the info or its
 * privileges are null.
 */
package com.garlavo.liudao.adapter

import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.model.entity.PrivilegeUseEntity

object ReviewAmountProvider : () -> PrivilegeUseEntity.Amount? {
    override fun invoke(): PrivilegeUseEntity.Amount? =
        LiuDaoApplication.instance.privilegeInfo?.privileges?.review
}
