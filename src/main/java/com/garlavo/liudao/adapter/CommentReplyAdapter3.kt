/*
 * Builds the styled text of one comment row in a SpanTouchFixTextView. Nested replies get two
 * clickable nicknames, and top-level comments get one clickable nickname plus optional
 * private-message styling. Name clicks are reported through the OnUserClickListener given to
 * setListener; until one is set, those clicks do nothing. convert casts every item to
 * CommentReplyEntity, so the list must hold only those.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.garlavo.liudao.widget.CenteredImageSpan
import com.garlavo.liudao.widget.textview.PressableSpan
import com.garlavo.liudao.widget.textview.SpanTouchFixTextView
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder
import com.renvafen.utils.UiUtils

class CommentReplyAdapter3(context: Context, data: List<*>, layoutId: Int) : CommonRecyclerAdapter<Any?>(context, data, layoutId) {
    private var listener: OnUserClickListener? = null
    fun setListener(listener: OnUserClickListener) {
        this.listener = listener
    }

    fun bindComment(viewHolder: ItemViewHolder, item: CommentReplyEntity, position: Int) {
        val tvReplyContent = viewHolder.getView(R.id.tv_reply_content) as SpanTouchFixTextView
        // Null text fields become empty strings, so the span offsets below, which are built from
        // their lengths, stay in range.
        val content = item.content ?: ""
        val name = item.nickname ?: ""
        val replyName = item.reply_to_nickname ?: ""
        val isSelfComment = item.is_self == 1
        val isSelfReply = item.is_reply_to_self == 1
        val privacyType = item.privacy_type
        val privacyFlag = item.privacy_message == 1


        // 二级以下评论
        if (item.level > 1) {
            // The separator " 回复 " is four characters, so the replied-to name starts at
            // name.length + 4; with name "Ann" it starts at 7 and ends at 7 + replyName.length.
            val reply = SpannableStringBuilder("$name 回复 $replyName：$content")
            val colorSpan = ForegroundColorSpan(mContext.resources.getColor(R.color.dynamic_reply_name_color))
            // CharacterStyle.wrap returns a new wrapper on each call, which lets the one colorSpan
            // cover two ranges; setting the same span object twice would only move it.
            reply.setSpan(CharacterStyle.wrap(colorSpan), 0, name.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            reply.setSpan(CharacterStyle.wrap(colorSpan), name.length + 4, name.length + 4 + replyName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

            // 评论人昵称
            reply.setSpan(object : PressableSpan(mContext.resources.getColor(R.color.dynamic_reply_name_color),
                    mContext.resources.getColor(R.color.view_pressed)) {
                // At this level, nickname clicks go straight to the listener with no privacy
                // check.
                override fun onSpanClick(widget: View) {
                    listener?.onUserClick(item.user_id)
                }
            }, 0, name.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

            // 被回复人昵称
            reply.setSpan(object : PressableSpan(mContext.resources.getColor(R.color.dynamic_reply_name_color),
                    mContext.resources.getColor(R.color.view_pressed)) {
                override fun onSpanClick(widget: View) {
                    listener?.onUserClick(item.reply_user_id)
                }
            }, name.length + 4, name.length + 4 + replyName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

            tvReplyContent.text = reply
        } else {
            var wholeContent = "$name：$content"
            if (privacyFlag) {
                // For private messages, the two tag characters after the full-width colon occupy
                // name.length + 1 to name.length + 3 and are covered by the lock or unlock image.
                // A locked message replaces the real content with the fixed notice.
                wholeContent = "${name}：标签${if (item.lock_status == 1) "私密留言，评论后可见" else content}"
            }
            val reply = SpannableStringBuilder(wholeContent).apply {
                setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.dynamic_reply_name_color)), 0, name.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                if (privacyFlag) {
                    // Everything from name.length + 3 to the end takes the private colour; with
                    // name "Ann" that starts at 6.
                    setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.comment_private_msg_color)),
                            name.length + 3, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    setSpan(CenteredImageSpan(mContext, if (item.lock_status == 1) R.drawable.list_comment_lock_tag
                    else R.drawable.list_comment_unlock_tag),
                            name.length + 1, name.length + 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                }
                // 点击昵称查看个人主页
                setSpan(object : PressableSpan(mContext.resources.getColor(R.color.dynamic_reply_name_color),
                        mContext.resources.getColor(R.color.view_pressed)) {
                    override fun onSpanClick(widget: View) {
                        // Opening a profile is allowed unless privacy_type is 1, or privacy_type
                        // is 3 and the viewer is neither the commenter nor the one replied to;
                        // otherwise the anonymous-user toast is shown.
                        if (privacyType != 1 && (privacyType != 3 || isSelfComment || isSelfReply)) {
                            // Even when opening is allowed, another user's page is refused with a
                            // toast when both LocalDataCache.sex2 and item.sex are 1.
                            if (!LocalDataCache.isCurrentUser(item.user_id) &&
                                    LocalDataCache.sex2 == 1 && item.sex == 1) {
                                UiUtils.showToast(mContext,  mContext.getString(R.string.view_males_user_home_tip))
                            } else {
                                listener?.onUserClick(item.user_id)
                            }
                        } else {
                            UiUtils.showToast(mContext, mContext.getString(R.string.view_anonymous_user_home_tip))
                        }
                    }
                }, 0, name.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            tvReplyContent.text = reply
        }
        // This runs in both branches after the text is set, so it sees the final spans.
        tvReplyContent.fixSpanTouch()
    }

    override fun convert(viewHolder: ItemViewHolder, o: Any?, position: Int) {
        val item = o as CommentReplyEntity
        bindComment(viewHolder, item, position)
    }

    interface OnUserClickListener {
        fun onUserClick(user_id: String?)
    }

}
