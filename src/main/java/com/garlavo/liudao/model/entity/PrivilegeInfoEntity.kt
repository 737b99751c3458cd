/*
 * Groups privilege usage with view limits and prices, all read-only.
 */
package com.garlavo.liudao.model.entity

data class PrivilegeInfoEntity(
        val privileges: PrivilegeUseEntity,
        val view_limit: ViewLimit
) {
    /**
     * vip and no_vip hold separate limits; both prices are Double values.
     */
    data class ViewLimit(
            val vip: Int,
            val no_vip: Int,
            val flying_price: Double,
            val switch_price: Double
    )
}
