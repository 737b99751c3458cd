/*
 * Holds seven values, three ints and four nullable strings, with value-based equals, hashCode and
 * toString, and it is not Parcelable. Every one of these methods first passes its arguments and
 * expected return type to Robust's PatchProxy. If the result is supported, the patch's value is
 * cast and returned; otherwise the data-class logic runs.
 */
package com.garlavo.liudao.model

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

data class AppUpdateEntity(
        val channel: Int,
        val version: String?,
        val size: String?,
        val change_log: String?,
        val update_url: String?,
        val compare: Int,
        val update_type: Int
) {
    override fun hashCode(): Int {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                changeQuickRedirect,
                false, 1275,
                arrayOfNulls<Class<*>>(0),
                Integer.TYPE
        )
        // A patch result whose type differs from the Integer.TYPE declared above makes this cast
        // throw.
        return if (proxyResult.isSupported) proxyResult.result as Int else {
            // Starts from channel rather than 0; for example channel=2 with the four strings null
            // and compare and update_type at 0 gives 2*31^6 = 1775007362.
            var result = channel
            result = 31 * result + (version?.hashCode() ?: 0)
            result = 31 * result + (size?.hashCode() ?: 0)
            result = 31 * result + (change_log?.hashCode() ?: 0)
            result = 31 * result + (update_url?.hashCode() ?: 0)
            result = 31 * result + compare
            result = 31 * result + update_type
            result
        }
    }

    override fun equals(other: Any?): Boolean {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(
                arrayOf(other),
                this,
                changeQuickRedirect,
                false, 1276,
                arrayOf(Object::class.java),
                java.lang.Boolean.TYPE
        )
        return if (proxyResult.isSupported) proxyResult.result as Boolean else {
            if (this === other) true
            else {
                if (other !is AppUpdateEntity) false
                else {
                    // && stops at the first differing field, so equality needs all seven fields to
                    // match, with two null strings counting as equal.
                    channel == other.channel &&
                            version == other.version &&
                            size == other.size &&
                            change_log == other.change_log &&
                            update_url == other.update_url &&
                            compare == other.compare &&
                            update_type == other.update_type
                }
            }
        }
    }

    override fun toString(): String {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                changeQuickRedirect,
                false, 1274,
                arrayOfNulls<Class<*>>(0),
                String::class.java
        )
        // The patch result is cast to String, matching the String::class.java return type passed
        // to the proxy.
        return if (proxyResult.isSupported) proxyResult.result as String else {
            "AppUpdateEntity(channel=$channel, version=$version, size=$size, change_log=$change_log, update_url=$update_url, compare=$compare, update_type=$update_type)"
        }
    }

    companion object {
        // Assigned by the Robust runtime when a hot patch is loaded.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
