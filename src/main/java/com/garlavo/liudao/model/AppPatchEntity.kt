/*
 * Holds five nullable strings with value-based equality, hashing and a readable string form, and
 * it is not Parcelable. Each of these three methods first calls Robust's PatchProxy with this
 * instance and the class's changeQuickRedirect. If the proxy result is supported, the method
 * returns the patch's result; otherwise it runs the standard data-class logic below.
 */
package com.garlavo.liudao.model

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

data class AppPatchEntity(
        val id: String?,
        val title: String?,
        val remark: String?,
        val md5: String?,
        val file: String?
) {
    override fun hashCode(): Int {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                changeQuickRedirect,
                false, 1270,
                arrayOfNulls<Class<*>>(0),
                Integer.TYPE
        )
        // The cast must match the Integer.TYPE declared to the proxy, so a patch result of another
        // type makes it throw.
        return if (proxyResult.isSupported) proxyResult.result as Int else {
            // Nulls count as 0, so an entity with all five fields null hashes to 0; each later
            // field is folded in as 31*result plus its hash, and Int overflow wraps.
            var result = id?.hashCode() ?: 0
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (remark?.hashCode() ?: 0)
            result = 31 * result + (md5?.hashCode() ?: 0)
            result = 31 * result + (file?.hashCode() ?: 0)
            result
        }
    }

    override fun toString(): String {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                changeQuickRedirect,
                false, 1269,
                arrayOfNulls<Class<*>>(0),
                String::class.java
        )
        return if (proxyResult.isSupported) proxyResult.result as String else {
            "AppPatchEntity(id=$id, title=$title, remark=$remark, md5=$md5, file=$file)"
        }
    }

    override fun equals(other: Any?): Boolean {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(
                arrayOf(other),
                this,
                changeQuickRedirect,
                false, 1271,
                arrayOf(Object::class.java),
                java.lang.Boolean.TYPE
        )
        return if (proxyResult.isSupported) proxyResult.result as Boolean else {
            // The identity check returns true before any field is compared.
            if (this === other) true
            else {
                if (other !is AppPatchEntity) false
                else {
                    // Plain == on String? treats two nulls as equal, so entities with the same
                    // values, including matching nulls, are equal and also hash alike, which keeps
                    // equals and hashCode consistent.
                    id == other.id &&
                            title == other.title &&
                            remark == other.remark &&
                            md5 == other.md5 &&
                            file == other.file
                }
            }
        }
    }

    companion object {
        // Assigned by the Robust runtime when a hot patch is loaded.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
