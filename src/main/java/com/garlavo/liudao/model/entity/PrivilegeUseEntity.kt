/*
 * Holds one Amount per feature, with every feature sharing the same shape; Amount's fields are var
 * and its lists are mutable ArrayLists, so usage can change in place.
 */
package com.garlavo.liudao.model.entity

import java.util.ArrayList

data class PrivilegeUseEntity(
        val homepage: Amount,
        val album: Amount,
        val review: Amount,
        val flying: Amount,
        val switch_city: Amount
) {
    data class Amount(
            var total: Int,
            var cost: Int,
            var view_users: ArrayList<String>,
            var valid_switch_city: ArrayList<City>
    ) {
        /**
         * Each City has its own expire_time, so entries can lapse separately.
         */
        data class City(
                val city_id: String,
                val expire_time: Long
        )
    }
}
