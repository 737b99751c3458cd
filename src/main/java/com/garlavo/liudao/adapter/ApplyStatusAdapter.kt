/*
 * Shows the outcome of requests the user has sent, one row per ApplyMsgEntity, with the same
 * avatar, name, VIP and verified-badge header used for incoming requests. The status field chooses
 * the message: 1 means accepted, with a blue link-style tail and a trailing arrow; 2 means
 * refused; anything else means still pending. Within each outcome, sub_type 10 switches to
 * WeChat-exchange wording. The pronoun in the accepted text comes from the genderPronoun extension
 * applied to the sender's sex code.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import com.garlavo.liudao.R
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.ApplyMsgEntity
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter

class ApplyStatusAdapter(context: Context, data: List<ApplyMsgEntity>?, layoutId: Int)
    : CommonRecyclerAdapter<ApplyMsgEntity>(context, data, layoutId) {

    override fun convert(holder: ItemViewHolder, entity: ApplyMsgEntity, position: Int) {

        holder.loadImage(R.id.iv_user_avatar, entity.headImage, R.drawable.ic_user_avatar_default)
        holder.setText(R.id.tv_user_name, entity.nickname)
        holder.setVisible(R.id.iv_vip_tag, entity.is_vip == 1)

        val sex = entity.sex
        val albumAuth = entity.album_auth
        // As with incoming requests, the verified badge needs sex 2 and album_auth 1 together.
        holder.setVisible(R.id.iv_real_auth, sex == 2 && albumAuth == 1)

        holder.setText(R.id.tv_apply_time, entity.create_time)

        val subType = entity.sub_type
        // A status of 0 or any code besides 1 and 2 counts as still pending.
        when (entity.status) {
            1 -> {
                // 申请已同意
                val pronoun = sex.genderPronoun()
                // Sub type 10 marks a WeChat exchange in this list. The accepted text then invites
                // the user to view the revealed number on the other person's homepage.
                if (subType == 10) {
                    // 微信交换申请
                    val spannable = SpannableStringBuilder("已对你公开微信号，去${pronoun}主页查看")
                    // The span covers the last seven characters through the end of the string, so
                    // the colouring depends on the length of the text it tails, including the
                    // pronoun.
                    spannable.setSpan(CharacterStyle.wrap(ForegroundColorSpan(Color.rgb(4, 141, 224))),
                            spannable.length - 7,
                            spannable.length, // 着色到字符串尾部
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    holder.setText(R.id.tv_apply_status, spannable)
                } else {
                    val spannable = SpannableStringBuilder("已通过查看申请，查看${pronoun}的主页")
                    spannable.setSpan(CharacterStyle.wrap(ForegroundColorSpan(Color.rgb(4, 141, 224))),
                            spannable.length - 7,
                            spannable.length, // 着色到字符串尾部
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    holder.setText(R.id.tv_apply_status, spannable)
                }
            }
            2 -> {
                // 申请已拒绝
                holder.setText(R.id.tv_apply_status, when (subType) {
                    10   -> "拒绝了你的微信交换申请"
                    else -> "拒绝了你的查看申请"
                })
            }
            else -> {
                // 申请已提交
                holder.setText(R.id.tv_apply_status, "申请中，等待对方同意")
            }
        }

        val status = entity.status
        // The right-hand arrow appears only for accepted requests, matching the blue link text
        // above. The other statuses clear it.
        holder.setCompoundDrawables(R.id.tv_apply_status, 0, 0, if (status == 1) R.drawable.ic_arrow_next_blue else 0, 0)

    }

}
