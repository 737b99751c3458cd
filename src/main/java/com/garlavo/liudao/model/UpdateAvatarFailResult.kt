/*
 * Holds the avatar fields and error details returned by a failed avatar update. Its hand-written
 * equals, hashCode and toString each cover all seven properties. Each of the three first asks
 * PatchProxy whether a patch handles the call and returns the patch's value if so.
 */
package com.garlavo.liudao.model

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

data class UpdateAvatarFailResult(val headImage: String?, val headImage2: String?, val headBlurImage: String?, val headOriginImage: String?, val hide: Int, private val errInfo: String?, val errCode: String?) {
    override fun equals(other: Any?): Boolean {
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 1677, arrayOf<Class<*>>(Object::class.java), Boolean::class.java)
        if (patchResult.isSupported) {
            return (patchResult.result as Boolean)
        }
        // The same reference short-circuits to true; any other type, null included, is unequal.
        if (this === other) return true
        if (other !is UpdateAvatarFailResult) return false

        if (headImage != other.headImage) return false
        if (headImage2 != other.headImage2) return false
        if (headBlurImage != other.headBlurImage) return false
        if (headOriginImage != other.headOriginImage) return false
        if (hide != other.hide) return false
        // errInfo is private yet still counts toward equality, so two results that differ only in
        // errInfo are not equal.
        if (errInfo != other.errInfo) return false
        if (errCode != other.errCode) return false

        return true
    }

    override fun hashCode(): Int {
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1676, arrayOf<Class<*>>(), Integer.TYPE)
        if (patchResult.isSupported) {
            return (patchResult.result as Int)
        }
        // Folds the fields in declaration order with multiplier 31, counting null as 0. For
        // example, all strings null and hide 1 give 0, 0, 0, 0, then 1, then 31, then 961.
        var result = headImage?.hashCode() ?: 0
        result = 31 * result + (headImage2?.hashCode() ?: 0)
        result = 31 * result + (headBlurImage?.hashCode() ?: 0)
        result = 31 * result + (headOriginImage?.hashCode() ?: 0)
        result = 31 * result + hide
        result = 31 * result + (errInfo?.hashCode() ?: 0)
        result = 31 * result + (errCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1675, arrayOf<Class<*>>(), String::class.java)
        // The label reads UpdateAvatarFail rather than the class name, and the private errInfo is
        // printed too.
        return if (patchResult.isSupported) patchResult.result as String else "UpdateAvatarFail(headImage=" + headImage + ", headImage2=" + headImage2 + ", headBlurImage=" + headBlurImage + ", headOriginImage=" + headOriginImage + ", hide=" + hide + ", errInfo=" + errInfo + ", errCode=" + errCode + ")"
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
