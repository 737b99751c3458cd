/*
 * Models a city tree node whose children nest the same type recursively, with mutable selection
 * and unlock flags.
 */
package com.garlavo.liudao.model.entity

data class CityListEntity(
        val id: Int?,
        val name: String?,
        val parent_id: Int?,
        val children: ArrayList<CityListEntity>?,
        var isSelected: Boolean,
        var isUnlock: Boolean = false
)
