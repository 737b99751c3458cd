/*
 * Pairs a name with a mutable selection flag that is changed in place.
 */
package com.garlavo.liudao.model

data class EducationListEntity(val name: String?, var isSelected: Boolean)
