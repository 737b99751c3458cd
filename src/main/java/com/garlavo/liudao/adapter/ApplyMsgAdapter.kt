/*
 * Renders incoming access requests, such as to view a homepage, avatar or album, or to exchange
 * WeChat. Each request has Agree and Refuse buttons while it is pending, or a result line once it
 * has been decided. Rows take their state from ApplyMsgEntity: sub_type picks the request wording,
 * and status picks between pending and decided. The agree, refuse and avatar taps are forwarded to
 * an ApplyMsgListener registered through setListener. Tapping the WeChat line copies the number to
 * the app clipboard inside the adapter itself.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.model.entity.ApplyMsgEntity
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter

class ApplyMsgAdapter(context: Context, data: List<ApplyMsgEntity>?, layoutId: Int)
    : CommonRecyclerAdapter<ApplyMsgEntity>(context, data, layoutId) {

    /**
     * Callbacks get the row's entity so the caller can act on that request. The adapter does not
     * change the entity or the list after a tap.
     */
    interface ApplyMsgListener {
        fun onAgree(entity: ApplyMsgEntity)
        fun onRefuse(entity: ApplyMsgEntity)
        fun onAvatarClick(entity: ApplyMsgEntity)
    }

    /**
     * Stays null until setListener is called. Until then, agree, refuse and avatar taps do nothing
     * because of the safe calls below.
     */
    private var listener: ApplyMsgListener? = null

    fun setListener(listener: ApplyMsgListener) {
        this.listener = listener
    }

    override fun convert(holder: ItemViewHolder, entity: ApplyMsgEntity, position: Int) {

        holder.loadImage(R.id.iv_user_avatar, entity.headImage, R.drawable.ic_user_avatar_default)
        holder.setText(R.id.tv_user_name, entity.nickname)
        holder.setVisible(R.id.iv_vip_tag, entity.is_vip == 1)

        val sex = entity.sex
        val albumAuth = entity.album_auth
        // The verified badge needs both conditions: sex equal to 2 and album_auth equal to 1. Any
        // other combination hides it.
        holder.setVisible(R.id.iv_real_auth, sex == 2 && albumAuth == 1)

        holder.setText(R.id.tv_apply_time, entity.create_time)


        val subType = entity.sub_type
        val albumType = entity.album_type
        // Sub type 8 is split again by album_type. For example, sub_type 8 with album_type 3 reads
        // "请求查看你行头展示". Sub_type 8 with an unlisted album_type falls back to the generic album
        // wording, and any unlisted sub_type reads "请求查看".
        holder.setText(R.id.tv_apply_type, when (subType) {
            5    -> "请求查看你的个人主页"
            6    -> "请求和你交换微信"
            7    -> "请求查看你的头像"
            8    -> when (albumType) {
                        2 -> "请求查看你姿态展示"
                        3 -> "请求查看你行头展示"
                        4 -> "请求查看你才艺展示"
                        else -> "请求查看你的相册"
                    }
            else -> "请求查看"
        })

        // 设置申请微信的文本左部的图标
        holder.setCompoundDrawables(R.id.tv_apply_type, if (subType == 6) R.drawable.list_apply_wechat_dark else 0, 0, 0, 0)

        val status = entity.status
        val wechat = entity.wechat

        // The WeChat number only appears for a pending (status 0) WeChat exchange request
        // (sub_type 6).
        holder.setVisible(R.id.tv_user_wechat, status == 0 && subType == 6)
        // The text is built for every row, even when the view is hidden.
        val spannable = SpannableStringBuilder("他的微信号 $wechat  复制")
        // Start index 6 skips the six characters "他的微信号 " (five Chinese characters plus the
        // space), so only the number and the trailing "复制" (copy) are coloured blue.
        spannable.setSpan(CharacterStyle.wrap(ForegroundColorSpan(Color.rgb(4, 141, 224))),
                6,
                spannable.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        holder.setText(R.id.tv_user_wechat, spannable)

        // The Agree/Refuse menu is shown only while the request is pending. It and the result line
        // below are never visible together for the same status.
        holder.setVisible(R.id.ll_apply_menu, status == 0)

        val validDays = entity.valid_days
        // A WeChat request's agree button says the number will be revealed. Any other request
        // shows its validity, for example valid_days 7 gives "允许 (有效期7天)".
        holder.setText(R.id.btn_apply_agree, if (subType == 6) "允许，对他公开微信号" else "允许 (有效期${validDays}天)")
        holder.setVisible(R.id.ll_apply_result, status in 1..2)

        // Any status other than 1 uses the refused icon and text. This only shows for status 2,
        // because the result line is hidden otherwise.
        holder.setImageResource(R.id.iv_apply_result, if (status == 1) R.drawable.list_apply_agree_dark else R.drawable.list_apply_refuse_dark)
        holder.setText(R.id.tv_apply_result, if (status == 1) "已允许" else "已拒绝")

        holder.setOnClickListener(R.id.tv_user_wechat, object : View.OnClickListener {
            override fun onClick(view: View) {
                // The whole wechat value is copied, not the styled label. The toast appears even
                // when the application clipboard is null.
                LiuDaoApplication.instance.clipboard?.setText(wechat)
                UiUtils.showToast(context, "复制成功")
            }
        })

        holder.setOnClickListener(R.id.iv_user_avatar, object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onAvatarClick(entity)
            }
        })

        holder.setOnClickListener(R.id.btn_apply_agree, object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onAgree(entity)
            }
        })

        holder.setOnClickListener(R.id.btn_apply_refuse, object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onRefuse(entity)
            }
        })

    }

}
