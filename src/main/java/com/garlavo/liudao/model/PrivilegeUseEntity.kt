/*
 * Holds per-feature privilege quotas, each as an Amount with total and spent counts, optionally
 * listing viewer ids or per-city expiry times for city switching.
 */
package com.garlavo.liudao.model

import java.util.ArrayList

data class PrivilegeUseEntity(
        val homepage: Amount?,
        val album: Amount?,
        val review: Amount?,
        val flying: Amount?,
        val switch_city: Amount?) {

    /**
     * Both list fields are nullable vars, so callers must null-check them before reading or adding
     * entries.
     */
    data class Amount(
            var total: Int,
            var cost: Int,      // 已消费的
            var view_users: ArrayList<String>?,
            var valid_switch_city: ArrayList<City>?)  {      // 记录城市 id 和过期时间

        data class City(
                val city_id: String?,
                val expire_time: Long)
    }
}
