/*
 * Pairs a nullable name with an isSelected flag that can be reassigned.
 */
package com.garlavo.liudao.model.entity

data class EducationListEntity (
    val name:String?,
    var isSelected:Boolean
)
