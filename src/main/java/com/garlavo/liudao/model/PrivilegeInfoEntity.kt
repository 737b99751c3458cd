/*
 * Pairs a nullable PrivilegeUseEntity with nullable ViewLimit data, so callers must handle either
 * being absent.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.model.entity.PrivilegeUseEntity

data class PrivilegeInfoEntity(
    val privileges: PrivilegeUseEntity?,
    val view_limit: ViewLimit?
) {
    /**
     * Holds two Int counts and two Double prices.
     */
    data class ViewLimit(
        val vip: Int,
        val no_vip: Int,
        val flying_price: Double,
        val switch_price: Double
    )
}
