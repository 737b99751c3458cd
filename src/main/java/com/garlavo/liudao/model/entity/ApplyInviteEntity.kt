/*
 * Holds the state of an invite-code application for display. That covers status, two image
 * variants, the phone number used, tip text, a front set of title, description, button, price and
 * expiry fields, a behind set of description, button and price, and the invite code. equals,
 * hashCode and toString each cover all seventeen properties in declaration order. Before that,
 * every override hands the call to the Robust PatchProxy with changeQuickRedirect and a constant
 * of its own. It returns the patch result instead whenever isSupported is true.
 */
package com.garlavo.liudao.model.entity

data class ApplyInviteEntity(
    val apply_status: String?,
    val img_android_16_9: String?,     //16/9比例图片
    val img_android_18_9: String?,     //18/9比例图片
    val apply_mobile: String?,//申请邀请码时所用的手机号码
    val tips_msg: String?,
    val front_msg_title: String?, //商品标题
    val front_msg_method: String?,
    val front_msg_desc: String?,  //商品描述
    val front_expire_msg: String?,
    val front_expire_time: Int,               //过期时间
    val expire_timestamp: Long,           //时间戳
    val front_msg_button: String?,
    val front_price: String?,     //商品金额
    val behind_msg_desc: String?, //已购买描述
    val behind_msg_button: String?,//已购买底部按钮文案
    val behind_price: String?,    //已购买底部金额
    val invite_code: String?      //邀请码
) {
        companion object {
            /**
             * JvmField exposes this as a plain static field the Robust runtime can set; it starts
             * null and is shared by all three overrides.
             */
            @JvmField
            var changeQuickRedirect: com.meituan.robust.ChangeQuickRedirect? = null
        }

            override fun equals(other: Any?): Boolean {
                val patch = com.meituan.robust.PatchProxy.proxy(arrayOf<Any?>(other), this as Object, changeQuickRedirect, false, 1820, arrayOf<Class<*>>(Any::class.java), Boolean::class.java)
                if(patch.isSupported) {
                    return patch.result as Boolean
                }
                if (this === other) return true
                // Anything that is not an ApplyInviteEntity, null included, is unequal before any
                // property is read.
                if (other !is ApplyInviteEntity) return false

        // Properties are checked in declaration order and the first difference returns false; all
        // seventeen must match for true.
        if (apply_status != other.apply_status) return false
        if (img_android_16_9 != other.img_android_16_9) return false
        if (img_android_18_9 != other.img_android_18_9) return false
        if (apply_mobile != other.apply_mobile) return false
        if (tips_msg != other.tips_msg) return false
        if (front_msg_title != other.front_msg_title) return false
        if (front_msg_method != other.front_msg_method) return false
        if (front_msg_desc != other.front_msg_desc) return false
        if (front_expire_msg != other.front_expire_msg) return false
        // The Int and Long fields compare numerically, while the nullable strings use null-aware
        // equality, so two nulls count as equal.
        if (front_expire_time != other.front_expire_time) return false
        if (expire_timestamp != other.expire_timestamp) return false
        if (front_msg_button != other.front_msg_button) return false
        if (front_price != other.front_price) return false
        if (behind_msg_desc != other.behind_msg_desc) return false
        if (behind_msg_button != other.behind_msg_button) return false
        if (behind_price != other.behind_price) return false
        if (invite_code != other.invite_code) return false

        return true
    }

            override fun hashCode(): Int {
                val patch = com.meituan.robust.PatchProxy.proxy(arrayOf(), this as Object, changeQuickRedirect, false, 1819, arrayOf(), Int::class.java)
                if(patch.isSupported) {
                    return patch.result as Int
                }
                // Seeds the running hash with apply_status, using 0 for null; each later line
                // computes 31 * result plus the next property's hash.
                var result = apply_status?.hashCode() ?: 0
                result = 31 * result + (img_android_16_9?.hashCode() ?: 0)
                result = 31 * result + (img_android_18_9?.hashCode() ?: 0)
                result = 31 * result + (apply_mobile?.hashCode() ?: 0)
                result = 31 * result + (tips_msg?.hashCode() ?: 0)
                result = 31 * result + (front_msg_title?.hashCode() ?: 0)
                result = 31 * result + (front_msg_method?.hashCode() ?: 0)
                result = 31 * result + (front_msg_desc?.hashCode() ?: 0)
                result = 31 * result + (front_expire_msg?.hashCode() ?: 0)
                // The Int is added as it is, with no hashCode call.
                result = 31 * result + front_expire_time
                // Long.hashCode folds the two 32-bit halves with xor, value xor (value ushr 32).
                // For example, 5000000000 has high half 1 and low half 705032704, which gives
                // 705032705.
                result = 31 * result + expire_timestamp.hashCode()
                result = 31 * result + (front_msg_button?.hashCode() ?: 0)
                result = 31 * result + (front_price?.hashCode() ?: 0)
                result = 31 * result + (behind_msg_desc?.hashCode() ?: 0)
                result = 31 * result + (behind_msg_button?.hashCode() ?: 0)
                result = 31 * result + (behind_price?.hashCode() ?: 0)
                result = 31 * result + (invite_code?.hashCode() ?: 0)
                // The multiplications overflow and wrap silently on large sums, which keeps the
                // value deterministic but allows collisions.
                return result
    }

            override fun toString(): String {
                val patch = com.meituan.robust.PatchProxy.proxy(arrayOf(), this as Object, changeQuickRedirect, false, 1818, arrayOf(), String::class.java)
                if(patch.isSupported) {
                    return patch.result as String
                }
                // Null properties print as the text null, and the string lists all seventeen
                // properties in declaration order.
                return "ApplyInviteEntity(apply_status=$apply_status, img_android_16_9=$img_android_16_9, img_android_18_9=$img_android_18_9, apply_mobile=$apply_mobile, tips_msg=$tips_msg, front_msg_title=$front_msg_title, front_msg_method=$front_msg_method, front_msg_desc=$front_msg_desc, front_expire_msg=$front_expire_msg, front_expire_time=$front_expire_time, expire_timestamp=$expire_timestamp, front_msg_button=$front_msg_button, front_price=$front_price, behind_msg_desc=$behind_msg_desc, behind_msg_button=$behind_msg_button, behind_price=$behind_price, invite_code=$invite_code)"
    }
}
