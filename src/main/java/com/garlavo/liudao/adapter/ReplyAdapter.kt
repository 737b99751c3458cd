/*
 * Binds comment replies into recycler rows with the avatar, name, badges, profile details, a
 * styled reply line, distance and time. The item's privacy type is combined with the adapter-wide
 * showAnonymous flag and the item's self and reply-to-self flags. Together they decide whether
 * profile details are hidden and whether tapping the avatar opens the profile. Taps on the avatar,
 * the replied-to nickname and the more button go to the ReplyListener given through setListener.
 * Without a listener those taps do nothing, except the anonymous toast.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.garlavo.liudao.widget.CenteredImageSpan
import com.garlavo.liudao.widget.textview.PressableSpan
import com.garlavo.liudao.widget.textview.SpanTouchFixTextView
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.utils.UiUtils
import java.text.DecimalFormat

class ReplyAdapter(context: Context, list: MutableList<CommentReplyEntity>?, layoutRes: Int) :
    CommonRecyclerAdapter<CommentReplyEntity>(context, list, layoutRes) {

    /**
     * Only consulted for privacy type 2; it is read at bind time, so rows already bound keep their
     * state until they are rebound.
     */
    private var showAnonymous = false

    private var listener: ReplyListener? = null

    fun setListener(listener: ReplyListener) {
        this.listener = listener
    }

    override fun convert(holder: ItemViewHolder, item: CommentReplyEntity, position: Int) {
        holder.loadImage(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        holder.setText(R.id.tv_user_name, item.nickname)

        val privacyType = item.privacy_type
        // Whether the replier's profile details are hidden in this item
        val anonymous = when (privacyType) {
            // Type 1 always hides details and type 2 follows showAnonymous. Type 3 shows details
            // only on the viewer's own replies or on replies addressed to the viewer. Any other
            // value shows them.
            1 -> true
            2 -> showAnonymous
            3 -> when {
                item.is_self == 1 -> false
                item.is_reply_to_self == 1 -> false
                else -> true
            }
            else -> false
        }

        val self = item.is_self == 1
        val author = item.is_author == 1
        val replySelf = item.is_reply_to_self == 1
        val replyAuthor = item.is_reply_to_author == 1

        holder.setVisible(R.id.iv_vip_tag, item.is_vip == 1)
        holder.setVisible(R.id.iv_real_auth, item.sex == 2 && item.album_auth == 1)
        holder.setVisible(R.id.iv_self_publish, self)
        // The author badge is suppressed on the viewer's own reply, where the self-publish badge
        // shows instead.
        holder.setVisible(R.id.iv_author_tag, author && !self)
        holder.setVisible(R.id.tv_is_anonymous, anonymous)
        holder.setText(R.id.tv_is_anonymous, "${genderPronoun(item.sex)}隐藏了自己的信息")
        holder.setImageResource(R.id.iv_user_sex, if (item.sex == 2) R.drawable.list_sex_female_dark else R.drawable.list_sex_male_dark)
        holder.setVisible(R.id.tv_user_year, !anonymous)
        holder.setText(R.id.tv_user_year, item.year)
        holder.setVisible(R.id.tv_user_job, !anonymous)
        holder.setText(R.id.tv_user_job, " · ${item.job_name}")

        val replyToNickname = item.reply_to_nickname ?: ""
        val replyContent = item.content ?: ""
        // A null nickname or content becomes empty. Example: nickname "Ann" and content "hi",
        // replying to the author, give "回复 Ann标签：hi", so the nickname covers 3 to 6 and the
        // placeholder covers 6 to 8.
        val fullReplyText = when (replySelf || replyAuthor) {
            true -> "回复 ${replyToNickname}标签：$replyContent"
            else -> "回复 ${replyToNickname}：$replyContent"
        }
        val spanBuilder = SpannableStringBuilder(fullReplyText)
        // The nickname starts right after the "回复 " prefix
        val startIndex = 3
        spanBuilder.setSpan(
            ForegroundColorSpan(mContext.resources.getColor(R.color.dynamic_reply_name_color)),
            startIndex,
            startIndex + replyToNickname.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // The two "标签" characters after the nickname are replaced by a tag image
        if (replySelf) {
            // When a reply is both to the viewer and to the author, only the self tag is drawn.
            spanBuilder.setSpan(
                CenteredImageSpan(mContext, R.drawable.list_reply_self_tag),
                startIndex + replyToNickname.length,
                startIndex + replyToNickname.length + 2,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        } else if (replyAuthor) {
            spanBuilder.setSpan(
                CenteredImageSpan(mContext, R.drawable.list_reply_author_tag),
                startIndex + replyToNickname.length,
                startIndex + replyToNickname.length + 2,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        // A second span over the same nickname range makes it tappable with a pressed colour. It
        // reports reply_user_id, the user being replied to, not the replier.
        spanBuilder.setSpan(
            object : PressableSpan(
                mContext.resources.getColor(R.color.dynamic_reply_name_color),
                mContext.resources.getColor(R.color.view_pressed)
            ) {
                override fun onSpanClick(widget: View?) {
                    listener?.onUserClick(item.reply_user_id)
                }
            },
            startIndex,
            startIndex + replyToNickname.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        val replyTextView = holder.getView(R.id.tv_reply_content) as SpanTouchFixTextView
        replyTextView.text = spanBuilder
        replyTextView.fixSpanTouch()

        val distance = item.distance
        // A negative distance shows the hidden-distance text and exactly 0 omits the segment.
        // Under 1000 shows whole metres, so 999.9 shows 999m. Otherwise it shows kilometres with
        // two decimals, so 1234.5 becomes 1.23km. Every non-empty form ends with the " · "
        // separator.
        val distStr = when {
            distance < 0 -> "距离保密 · "
            distance == 0.0 -> ""
            distance < 1000 -> "${distance.toInt()}m · "
            else -> "${DecimalFormat(".00").format(distance / 1000)}km · "
        }
        holder.setText(R.id.tv_user_distance, distStr)
        holder.setText(R.id.tv_publish_time, item.create_time)
        // The more button is hidden on the viewer's own reply, so onMoreClick only fires for other
        // people's replies.
        holder.setVisible(R.id.iv_item_more, !self)

        holder.setOnClickListener(R.id.iv_user_avatar, View.OnClickListener {
            // Opens the profile unless the type is 1, or the type is 3 and the reply is neither
            // the viewer's own nor addressed to the viewer. Type 2 opens it regardless of
            // showAnonymous.
            if (privacyType != 1 && (privacyType != 3 || self || replySelf)) {
                listener?.onUserClick(item.user_id)
            } else {
                UiUtils.showToast(mContext, mContext.getString(R.string.view_anonymous_user_home_tip))
            }
        })
        holder.setOnClickListener(R.id.iv_item_more, View.OnClickListener {
            listener?.onMoreClick(item)
        })
    }

    fun setShowAnonymous(showAnonymous: Boolean) {
        this.showAnonymous = showAnonymous
    }

    /**
     * Receives row actions: onMoreClick gets the whole item, and onUserClick gets a user id that
     * may be null.
     */
    interface ReplyListener {
        fun onMoreClick(item: CommentReplyEntity)
        fun onUserClick(id: String?)
    }

}
