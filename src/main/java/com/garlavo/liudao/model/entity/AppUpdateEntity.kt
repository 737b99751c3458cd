/*
 * Carries one app update record: channel, version, package size, change log, download address, a
 * compare value and the update type. Its equals, hashCode and toString cover all seven fields.
 * Each override first passes the call to the Robust PatchProxy through changeQuickRedirect and
 * returns that result when isSupported is true. Otherwise it runs the generated comparison, hash
 * or formatting.
 */
package com.garlavo.liudao.model.entity

data class AppUpdateEntity(
    val channel: Int,
    val version: String?,   //版本
    val size: String?,      //安装包大小
    val change_log: String?,//更新内容
    val update_url: String?,//更新地址
    val compare: Int,
    val update_type: Int    //更新方式
) {
        companion object {
            /**
             * Static hook that the Robust runtime can assign; it starts null and every proxy call
             * below reads it.
             */
            @JvmField
            var changeQuickRedirect: com.meituan.robust.ChangeQuickRedirect? = null
        }

            override fun equals(other: Any?): Boolean {
                val patch = com.meituan.robust.PatchProxy.proxy(arrayOf<Any?>(other), this as Object, changeQuickRedirect, false, 1815, arrayOf<Class<*>>(Any::class.java), Boolean::class.java)
                if(patch.isSupported) {
                    return patch.result as Boolean
                }
                if (this === other) return true
                if (other !is AppUpdateEntity) return false

        // Ints compare by value, and the String? fields use null-aware equality, so two nulls
        // match.
        if (channel != other.channel) return false
        if (version != other.version) return false
        if (size != other.size) return false
        if (change_log != other.change_log) return false
        if (update_url != other.update_url) return false
        if (compare != other.compare) return false
        if (update_type != other.update_type) return false

        return true
    }

            override fun hashCode(): Int {
                val patch = com.meituan.robust.PatchProxy.proxy(arrayOf(), this as Object, changeQuickRedirect, false, 1814, arrayOf(), Int::class.java)
                if(patch.isSupported) {
                    return patch.result as Int
                }
                // Int fields enter without a hashCode call. For example, channel=1 with all
                // strings null, compare=0 and update_type=2 runs 1, 31, 961, 29791, 923521,
                // 28629151, then 28629151*31+2 = 887503683. Larger inputs overflow and wrap
                // silently.
                var result = channel
                result = 31 * result + (version?.hashCode() ?: 0)
                result = 31 * result + (size?.hashCode() ?: 0)
                result = 31 * result + (change_log?.hashCode() ?: 0)
                result = 31 * result + (update_url?.hashCode() ?: 0)
                result = 31 * result + compare
                result = 31 * result + update_type
                return result
    }

            override fun toString(): String {
                val patch = com.meituan.robust.PatchProxy.proxy(arrayOf(), this as Object, changeQuickRedirect, false, 1813, arrayOf(), String::class.java)
                if(patch.isSupported) {
                    return patch.result as String
                }
                return "AppUpdateEntity(channel=$channel, version=$version, size=$size, change_log=$change_log, update_url=$update_url, compare=$compare, update_type=$update_type)"
    }
}
