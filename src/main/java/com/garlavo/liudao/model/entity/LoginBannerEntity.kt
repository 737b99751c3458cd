/*
 * A banner record where every field defaults to null, so callers may set any subset of title,
 * image and resId.
 */
package com.garlavo.liudao.model.entity

import com.meituan.robust.ChangeQuickRedirect

data class LoginBannerEntity(
        var title : String? = null,
        var image:String? = null,
        var resId:Int? = null
){
    companion object {
        @JvmField
        var changeQuickRedirect:ChangeQuickRedirect? = null
    }
}
