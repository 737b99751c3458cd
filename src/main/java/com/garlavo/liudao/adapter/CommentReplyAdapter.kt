/*
 * Binds comment rows, choosing per row which profile details, comment text and private-comment
 * notices appear from the comment's privacy type, its is_self, is_author and privacy_message
 * flags, and the viewer flags isViewerVip and isViewerAuthor. Each row may hold a nested reply
 * list built from follows, with a total-count footer when follows_count exceeds 5. Clicks from the
 * row, its replies and the footer all go to one CommentReplyListener. The viewer flags are read
 * only while binding, so set them before the list binds or rebind after changing them.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.adapter.recyclerview.wrapper.FooterWrapper
import com.renvafen.utils.UiUtils

import java.text.DecimalFormat

class CommentReplyAdapter(context: Context, data: MutableList<CommentReplyEntity>?, layoutId: Int)
    : CommonRecyclerAdapter<CommentReplyEntity>(context, data, layoutId) {
    /**
     * Stays null until setListener is called; every callback goes through ?. so clicks are ignored
     * until then, although avatar toasts still show.
     */
    private var listener: CommentReplyListener? = null

    fun setListener(listener: CommentReplyListener) {
        this.listener = listener
    }

    override fun convert(holder: ItemViewHolder, item: CommentReplyEntity, position: Int) {
        holder.loadImage(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        holder.setText(R.id.tv_user_name, item.nickname)
        val privacyType = item.privacy_type
        val isSelf = item.is_self == 1
        val isAuthor = item.is_author == 1
        // With privacy type 2, a viewer who is the author looking at the author's own comment
        // still sees it as anonymous; with type 1, a VIP viewer sees the profile.
        val privacyMessage = item.privacy_message == 1
        // Privacy types 1 and 2 hide the user's profile unless the viewer is allowed to see it
        val isAnonymous = (privacyType in 1..2 && !(
                (isViewerVip || isSelf || isViewerAuthor || isAuthor)
                        && (!isViewerAuthor || !isAuthor)))
        holder.setVisible(R.id.iv_vip_tag, item.is_vip == 1)
        val sex = item.sex
        holder.setVisible(R.id.iv_real_auth, sex == 2 && item.album_auth == 1)
        holder.setVisible(R.id.iv_self_publish, isSelf)
        holder.setVisible(R.id.iv_author_tag, isAuthor && !isSelf)
        // This icon is always hidden, whatever the privacy flags say.
        holder.setVisible(R.id.iv_private_comment, false)
        holder.setVisible(R.id.tv_is_anonymous, isAnonymous)
        holder.setText(R.id.tv_is_anonymous, "${genderPronoun(sex)}隐藏了自己的信息")
        holder.setImageResource(R.id.iv_user_sex, if (sex == 2) R.drawable.list_sex_female_dark else R.drawable.list_sex_male_dark)
        holder.setVisible(R.id.tv_user_year, !isAnonymous)
        holder.setText(R.id.tv_user_year, item.year)
        holder.setVisible(R.id.tv_user_job, !isAnonymous)
        holder.setText(R.id.tv_user_job, " · ${item.job_name}")
        // For type 2 with a non-VIP viewer and a comment by someone who is neither self nor
        // author, the content is hidden and the notice below shows instead; a private message
        // always hides it.
        holder.setVisible(R.id.tv_comment_content,
                (privacyType in 0..1 || isViewerVip || isSelf ||
                        (privacyType == 2) && isAuthor) && !privacyMessage)
        holder.setText(R.id.tv_comment_content, item.content)
        // && binds tighter than ||, so privacyMessage alone is enough to show the notice.
        holder.setVisible(R.id.tv_private_comment, !isViewerVip && !isSelf &&
                (privacyType == 2) && !isAuthor || privacyMessage)
        // The notice is enabled only for an unlocked private message, and then it shows the real
        // content from the text below.
        holder.setEnabled(R.id.tv_private_comment, privacyMessage && item.lock_status != 1)
        holder.setText(R.id.tv_private_comment, if (!privacyMessage)
            "私密评论，该评论仅冒泡作者可看" else if (item.lock_status == 1) "作者的私密留言，评论后可见" else item.content)
        val replyList = item.follows
        val rvReplyList = holder.getView(R.id.rv_reply_list) as RecyclerView
        // Null and empty follows both hide the nested list.
        if (null == replyList || replyList.isEmpty()) {
            rvReplyList.visibility = View.GONE
        } else {
            rvReplyList.visibility = View.VISIBLE
            // Nested scrolling is turned off so the inner list doesn't scroll apart from the outer
            // one.
            rvReplyList.isNestedScrollingEnabled = false
            // A new nested adapter is built on every bind, so any reply state is rebuilt from
            // item.follows each time.
            val nestAdapter = CommentReplyAdapter2(mContext, replyList, R.layout.recycler_item_comment_reply)
            rvReplyList.layoutManager = LinearLayoutManager(mContext)
            // Above 5 replies a footer shows the total, e.g. follows_count 12 gives "共12条回复 >",
            // and tapping it calls onReplyMoreClick.
            if (item.follows_count > 5) {
                val footerAdapter = object : FooterWrapper(mContext, nestAdapter) {
                    override fun onBindFooterView(view: View) {
                        super.onBindFooterView(view)
                        val tvMore = view.findViewById<TextView>(R.id.tv_reply_count)
                        tvMore.text = String.format("共%1\$s条回复 >", item.follows_count)
                        tvMore.setOnClickListener { listener?.onReplyMoreClick(item) }
                    }
                }
                footerAdapter.setFooterView(UiUtils.inflateView(mContext, R.layout.footer_comment_reply_more))
                rvReplyList.adapter = footerAdapter
            } else {
                rvReplyList.adapter = nestAdapter
            }
            // pPosition is looked up in nestAdapter, and the touched list view is passed along
            // with the parent comment and the reply.
            nestAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(pView: View, pPosition: Int) {
                    val reply = nestAdapter.getItem(pPosition) as CommentReplyEntity
                    listener?.onReplyClick(item, reply, rvReplyList)
                }
            })
            nestAdapter.setListener(object : CommentReplyAdapter2.OnUserClickListener {
                override fun onUserClick(uid: String?) {
                    listener?.onUserClick(uid)
                }
            })
        }
        // Traced: -1 gives the distance-hidden text, 0.0 gives "", 850.7 gives "850m · ", and 2500
        // gives "2.50km · ".
        val dis = item.distance
        holder.setText(R.id.tv_user_distance,
                if (dis < 0) "距离保密 · "
                else if (0.0 == dis) ""
                else if (dis < 1000) "${dis.toInt()}m · "
                else "${DecimalFormat(".00").format(dis / 1000)}km · ")
        holder.setText(R.id.tv_publish_time, item.create_time)
        // Own comments get no more button.
        holder.setVisible(R.id.iv_item_more, !isSelf)
        val isAuthor2 = isAuthor
        val isSelf2 = isSelf
        // Checks run in order, and only the first match acts: type 1 always shows a toast; type 2
        // shows a toast when the viewer is the author and the commenter is too, or when the viewer
        // is neither VIP nor the author and the comment is not their own; another user of sex 1
        // gives a toast when LocalDataCache.sex2 is 1; otherwise onUserClick is called.
        holder.setOnClickListener(R.id.iv_user_avatar, object : View.OnClickListener {
            override fun onClick(v: View) {
                when {
                    privacyType == 1 ->
                        UiUtils.showToast(mContext, mContext.getString(R.string.view_anonymous_user_home_tip))
                    privacyType == 2 && ((isViewerAuthor && isAuthor2) || !(isViewerVip || isAuthor2 || isSelf2)) ->
                        UiUtils.showToast(mContext, mContext.getString(R.string.view_mystical_user_home_tip))
                    !LocalDataCache.isCurrentUser(item.user_id) && LocalDataCache.sex2 == 1 &&
                            sex == 1 ->
                        UiUtils.showToast(mContext, mContext.getString(R.string.view_males_user_home_tip))
                    else ->
                        this@CommentReplyAdapter.listener?.onUserClick(item.user_id)
                }
            }
        })
        holder.setOnClickListener(R.id.iv_item_more, object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onMoreClick(item)
            }
        })
    }

    /**
     * Every click a row can raise goes through this one listener.
     */
    interface CommentReplyListener {
        fun onUserClick(uid: String?)

        fun onMoreClick(commentEntity: CommentReplyEntity)

        fun onReplyClick(commentEntity: CommentReplyEntity, commentReplyEntity: CommentReplyEntity, view: View)

        fun onReplyMoreClick(commentEntity: CommentReplyEntity)
    }

    /**
     * Viewer state shared by all rows.
     */
    var isViewerVip: Boolean = false

    var isViewerAuthor: Boolean = false
}
