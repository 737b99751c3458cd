/*
 * City tree node whose children hold the same type, with mutable isSelected and isUnlock flags;
 * isUnlock defaults to false.
 */
package com.garlavo.liudao.model

data class CityListEntity(val id: Int?,
                          val name: String?,
                          val parent_id: Int?,
                          val children: ArrayList<CityListEntity>?,
                          var isSelected: Boolean,
                          var isUnlock: Boolean = false)
