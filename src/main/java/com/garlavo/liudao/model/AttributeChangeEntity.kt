package com.garlavo.liudao.model

/**
 * 获取更多属性切换数据
 */
data class AttributeChangeEntity(
    val  attribute : Int,
    val  attributeName : String?,
    var  isSelected : Boolean
    )
