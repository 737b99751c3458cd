package com.garlavo.liudao.ui.chat

import android.text.SpannableStringBuilder
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.UserAccessEntity
import com.garlavo.liudao.widget.CenteredImageSpan
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.netease.nimui.userinfo.UserInfoBinder

/**
 * Writes a user's display name, with a trailing tag image for VIP or album-authenticated users.
 */
class VipTagSetter(private val entity: UserAccessEntity, private val observer: UserAccessObserver<*>) : UserInfoBinder.NameSetter {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun setName(name: String, tv: TextView) {
        if (!PatchProxy.proxy(arrayOf<Any?>(name, tv), this, changeQuickRedirect, false, 3864, arrayOf<Class<*>>(String::class.java, TextView::class.java), Void.TYPE).isSupported) {
            // Users who are neither VIP nor album-authenticated get the plain name.
            if (entity.album_auth != 1 && entity.is_vip != 1) {
                tv.text = name
            } else {
                // the tag image replaces the two placeholder characters after the name
                val builder = SpannableStringBuilder(name + "  标签")
                // For "Ann", the text is "Ann  标签" and the span covers indexes 5 to 7. VIP takes
                // precedence over the real-auth tag when both flags are 1.
                builder.setSpan(CenteredImageSpan(ChatHomeFragment.contextOf(observer.fragment), if (entity.is_vip == 1) R.drawable.list_user_vip_tag2 else R.drawable.list_real_auth_tag2), name.length + 2, name.length + 4, 34)
                tv.text = builder
            }
        }
    }
}
