/*
 * Models member data: profile, VIP fields, privileges and a nullable list of nested MemberGroup
 * entries.
 */
package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import com.garlavo.liudao.model.entity.PrivilegeUseEntity

/**
 * Gson maps headImage from the JSON key headimg; other fields use their own names.
 */
data class MemberInfoEntity (
        val nickname: String?,
        @SerializedName("headimg")
        val headImage: String?,
        val is_vip: Int,
        val left_days: String?,
        val vip_expire: Long,
        val privileges: PrivilegeUseEntity?,
        val meals: ArrayList<MemberGroup>?,
        val button_display_type: Int,
        val meals_display_type: Int
) {
    /**
     * isSelected is the only var, so it can be changed after parsing.
     */
    data class MemberGroup constructor(
            val id: String?,
            val is_rec: Int,
            val circle: Int,
            val show_amount: Double,
            val continue_show_amount: Double,
            val price: Double,
            val desc: String?,
            var isSelected: Boolean
    )

}
