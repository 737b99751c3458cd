/*
 * Wraps a nullable list of items of type E and adds it to the base state inherited from
 * GlobalFilterEntity.
 */
package com.garlavo.liudao.model.entity

import com.meituan.robust.ChangeQuickRedirect

data class CommonListEntity<E>(
    var list: List<E>?
) : GlobalFilterEntity() {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
