/*
 * Renders each reply row of a comment thread as one styled line of text in a RecyclerView adapter.
 * convert builds a plain string that holds two-character placeholders where user tags go and wraps
 * it in a SpannableStringBuilder. It then lays image, color and clickable spans over fixed
 * character offsets into that string. Replies with level above 2 show "name reply target: content"
 * with a tag on either name; lower levels show "name: content" with at most one tag. Name taps go
 * to the listener set through setListener, so the string templates and the offsets must change
 * together.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.garlavo.liudao.widget.CenteredImageSpan
import com.garlavo.liudao.widget.textview.PressableSpan
import com.garlavo.liudao.widget.textview.SpanTouchFixTextView
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.base.ItemViewHolder
import com.renvafen.utils.UiUtils
import java.util.ArrayList

class CommentReplyAdapter2 : CommonRecyclerAdapter<CommentReplyEntity> {

    constructor(context: Context, data: ArrayList<CommentReplyEntity>, layoutResId: Int) : super(context, data, layoutResId)

    /**
     * Receives taps on user names. While it is null every tap is ignored, because each click span
     * reaches it through a safe call.
     */
    private var listener: OnUserClickListener? = null

    interface OnUserClickListener {
        fun onUserClick(userId: String?)
    }

    fun setListener(listener: OnUserClickListener) {
        this.listener = listener
    }

    override fun convert(viewHolder: ItemViewHolder, item: CommentReplyEntity, position: Int) {
        val contentTextView = viewHolder.getView<SpanTouchFixTextView>(R.id.tv_reply_content)
        val content = item.content?: ""
        val nickname = item.nickname?: ""
        val replyTo = item.reply_to_nickname ?: ""
        // Each flag counts as set only when its field equals 1; any other value leaves it false.
        val isSelf = item.is_self == 1
        val isAuthor = item.is_author == 1
        val replyToIsSelf = item.is_reply_to_self == 1
        val replyToAuthor = item.is_reply_to_author == 1
        val privacy_type = item.privacy_type

        // A level above 2 marks a reply to another reply, so the line names both the writer and
        // the target.
        if (item.level > 2) { //回复的回复
            /** start 创建评论内容 */
            val stringBuilder = if (!isSelf && !isAuthor) {
                //当自己发布的评论和作者发布的评论显示两个标签（
                if (!replyToIsSelf && !replyToAuthor) {
                    "${nickname}回复$replyTo：$content"
                } else {
                    "${nickname}回复${replyTo}标签：$content"
                }
            } else {
                if (!replyToIsSelf && !replyToAuthor) {
                    "${nickname}标签回复$replyTo：$content"
                } else {
                    "${nickname}标签回复${replyTo}标签：$content"
                }
            }
            // Each 标签 in the template is a two-character placeholder that an image span covers,
            // and 回复 is also two characters. So the target name starts at nickname.length + 2
            // without a writer tag and at nickname.length + 4 with one. For nickname "Ann" and
            // target "Bo" with a writer tag, "Ann标签回复Bo标签：" puts the writer tag at 3..5, the
            // target at 7..9 and the target tag at 9..11.
            val span: Spannable = SpannableStringBuilder(stringBuilder)
            val color =  mContext.resources.getColor(R.color.dynamic_reply_name_color)
            val nameColorSpan = ForegroundColorSpan(color)
            // CharacterStyle.wrap returns a new span object on each call, so the same color can be
            // attached again for the target name. Setting one span object a second time would only
            // move its range.
            span.setSpan(CharacterStyle.wrap(nameColorSpan), 0, nickname.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            if (isSelf) {
                // When both flags are set the self tag is used, since the template holds only one
                // writer placeholder.
                span.setSpan(CenteredImageSpan(mContext, R.drawable.list_reply_self_tag), nickname.length, nickname.length + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                if (replyToIsSelf) {
                    span.setSpan(CenteredImageSpan(mContext, R.drawable.list_reply_self_tag), nickname.length + 4 + replyTo.length, nickname.length + 4 + replyTo.length + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                } else if (replyToAuthor) {
                    span.setSpan(CenteredImageSpan(mContext, R.drawable.list_reply_author_tag), nickname.length+ 4 + replyTo.length, nickname.length+ 4 + replyTo.length + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            } else if (isAuthor) {
                span.setSpan(CenteredImageSpan(mContext, R.drawable.list_reply_author_tag), nickname.length, nickname.length + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                if (replyToIsSelf) {
                    span.setSpan(CenteredImageSpan(mContext, R.drawable.list_reply_self_tag), nickname.length + 4 + replyTo.length, nickname.length+ 4 + replyTo.length + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                } else if (replyToAuthor) {
                    span.setSpan(CenteredImageSpan(mContext, R.drawable.list_reply_author_tag), nickname.length + 4 + replyTo.length, nickname.length + 4 + replyTo.length + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            } else {
                if (replyToIsSelf) {
                    // Without a writer tag the target tag sits two characters earlier, because
                    // only 回复 comes before the target name.
                    span.setSpan(CenteredImageSpan(mContext, R.drawable.list_reply_self_tag), nickname.length + 2 + replyTo.length, nickname.length + 2 + replyTo.length + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                } else if (replyToAuthor) {
                    span.setSpan(CenteredImageSpan(mContext, R.drawable.list_reply_author_tag), nickname.length +2 + replyTo.length, nickname.length + 2 + replyTo.length + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            }
            // When the writer has no tag, the target name is colored only if it carries a tag
            // itself. With a writer tag it is always colored.
            if (!isSelf && !isAuthor) { //当自己发布的评论和作者发布的评论显示两个标签（
                if (replyToIsSelf || replyToAuthor) {
                    span.setSpan(CharacterStyle.wrap(nameColorSpan), nickname.length + 2, nickname.length + 2 + replyTo.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            } else {
                span.setSpan(CharacterStyle.wrap(nameColorSpan), nickname.length + 4, nickname.length + 4 + replyTo.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            // Tapping the writer name reports item.user_id; this branch makes no privacy check.
            span.setSpan(object : PressableSpan(mContext.resources.getColor(R.color.dynamic_reply_name_color), mContext.resources.getColor(R.color.view_pressed)) {
                override fun onSpanClick(view: View) {
                    listener?.onUserClick(item.user_id)
                }
            }, 0, nickname.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            // Tapping the target name reports reply_user_id. The span covers the same range and
            // follows the same conditions as the target color above.
            val replyUserSpan = object : PressableSpan(mContext.resources.getColor(R.color.dynamic_reply_name_color), mContext.resources.getColor(R.color.view_pressed)) {
                override fun onSpanClick(view: View) {
                    listener?.onUserClick(item.reply_user_id)
                }
            }
            if (!isSelf && !isAuthor) { //当自己发布的评论和作者发布的评论显示两个标签（
                if (replyToIsSelf || replyToAuthor) {
                    span.setSpan(replyUserSpan, nickname.length + 2, nickname.length + 2 + replyTo.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            } else {
                span.setSpan(replyUserSpan, nickname.length + 4, nickname.length + 4 + replyTo.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            contentTextView.text = span
        } else { //直接回复
            var span: Spannable
            // A direct reply is "name: content", with one 标签 placeholder after the name when the
            // writer is self or author. The colon therefore sits at nickname.length or at
            // nickname.length + 2.
            val stringBuilder = if (!isSelf && !isAuthor) { //当自己发布的评论和作者发布的评论显示一个标签（
                "$nickname：$content"
            } else {
                "${nickname}标签：$content"
            }
            span = SpannableStringBuilder(stringBuilder)
            val color =  mContext.resources.getColor(R.color.dynamic_reply_name_color)
            // Only one color span is set in this branch, so it needs no wrap.
            span.setSpan(ForegroundColorSpan(color), 0, nickname.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            //添加用户标签
            if (isSelf) {
                span.setSpan(CenteredImageSpan(mContext, R.drawable.list_reply_self_tag), nickname.length, nickname.length + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }else if(isAuthor){
                span.setSpan(CenteredImageSpan(mContext, R.drawable.list_reply_author_tag), nickname.length, nickname.length + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            span.setSpan(object : PressableSpan(mContext.resources.getColor(R.color.dynamic_reply_name_color), mContext.resources.getColor(R.color.view_pressed)) {
                override fun onSpanClick(view: View) {
                    // When privacy_type is 1, or is 3 while neither is_self nor is_reply_to_self
                    // is set, the tap shows a toast and the user id is not reported.
                    if (privacy_type == 1 || (privacy_type == 3 && !isSelf && !replyToIsSelf)) {
                        UiUtils.showToast(mContext, mContext.getString(R.string.view_anonymous_user_home_tip))
                    } else {
                        listener?.onUserClick(item.user_id)
                    }
                }
            }, 0, nickname.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            contentTextView.text = span
        }
        contentTextView.fixSpanTouch()
    }

}
