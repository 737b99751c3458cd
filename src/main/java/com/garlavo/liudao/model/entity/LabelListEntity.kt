/*
 * A label record whose labels list can hold further labels; every field is a constructor value
 * with no logic.
 */
package com.garlavo.liudao.model.entity

import com.meituan.robust.ChangeQuickRedirect

data class LabelListEntity(
        val label_id : Int ,
        val name: String? , // 标签名
        val cate_id:Int,//标签分类id
        val cate_name: String? ,
        val labels : ArrayList<LabelListEntity>?
) {
    companion object {
        @JvmField
        var changeQuickRedirect:ChangeQuickRedirect? = null
    }
}
