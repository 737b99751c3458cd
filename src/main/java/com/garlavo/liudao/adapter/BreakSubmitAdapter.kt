/*
 * Binds each submitted-photo entry to a list row with author info, anonymity, a nested horizontal
 * album strip, likes, viewer count, publish time, evaluation result and one action button. isAdmin
 * and lookPrice are read each time a row is bound, so rows already on screen show a change only
 * after they are rebound. Which controls appear comes from combining isAdmin with the entry's
 * is_self, is_look, allow_look, evaluate and appeal codes. Clicks are not acted on here: the row's
 * entity, looked up by position, is passed to the optional listener, and album clicks pass the
 * media list after each item's screen bounds are filled in.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.BreakSubmitEntity
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import java.util.ArrayList

class BreakSubmitAdapter(context: Context, data: List<BreakSubmitEntity>?, layoutId: Int)
    : CommonRecyclerAdapter<BreakSubmitEntity>(context, data, layoutId) {

    /** 是否是后台 */
    var isAdmin = false
    /** 查看分享照片的价格 */
    var lookPrice = 0.toDouble()

    override fun bindItem(holder: ItemViewHolder, item: BreakSubmitEntity, position: Int) {
        holder.loadImage(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        holder.setText(R.id.tv_user_name, item.nickname)

        val isSelf = item.is_self
        // 是否是vip
        holder.setVisible(R.id.iv_vip_tag, item.is_vip == 1)
        // 真人认证妹子
        val sex = item.sex
        val album_auth = item.album_auth
        // The real-person badge needs both sex 2 and album_auth 1, so sex 1 with album_auth 1
        // shows no badge.
        holder.setVisible(R.id.iv_real_auth, sex == 2 && album_auth == 1)
        // 自己发布的图片
        holder.setVisible(R.id.iv_self_publish, isSelf == 1)

        val anonymous = item.anonymous
        holder.setVisible(R.id.tv_is_anonymous, anonymous == 1)
        // The anonymity text is filled even when the label is hidden; any sex other than 2 gets
        // the male icon on the next line.
        holder.setText(R.id.tv_is_anonymous, genderPronoun(sex) + "隐藏了自己的信息")
        holder.setImageResource(R.id.iv_user_sex, if (sex == 2) R.drawable.list_sex_female_dark else R.drawable.list_sex_male_dark)
        // Year and job stay filled but are hidden for anonymous entries.
        holder.setVisible(R.id.tv_user_year, anonymous != 1)
        holder.setText(R.id.tv_user_year, item.year)
        holder.setVisible(R.id.tv_user_job, anonymous != 1)
        holder.setText(R.id.tv_user_job, "· " + item.job_name)
        // 可查看照片
        val media = item.media
        val rvSubmitAlbum = holder.getView(R.id.rv_submit_album) as RecyclerView
        // A null or empty media list hides the strip, so no nested adapter is built for that row.
        if (media == null || media.isEmpty()) {
            rvSubmitAlbum.visibility = View.GONE
        } else {
            rvSubmitAlbum.visibility = View.VISIBLE
            rvSubmitAlbum.isNestedScrollingEnabled = false
            // A new adapter and layout manager are created on every bind and replace whatever the
            // reused strip held before.
            val squareAdapter = SubmitAlbumAdapter(mContext, media!!, R.layout.recycler_item_break_submit_album)
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rvSubmitAlbum.layoutManager = layoutManager
            // Thumbnails are clear for admins, for the author, or when is_look is 1; otherwise
            // SubmitAlbumAdapter blurs them.
            squareAdapter.isSquareThumb = isAdmin || isSelf == 1 || item.is_look == 1
            rvSubmitAlbum.adapter = squareAdapter
            squareAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The same condition is checked again at click time, reading isAdmin as it is
                    // then; otherwise the click does nothing.
                    if (isAdmin || isSelf == 1 || item.is_look == 1) {
                        // Each album item gets its global visible rectangle before the listener
                        // runs; an item with no laid-out view keeps an empty Rect.
                        for (i in media!!.indices) {
                            val entity = media!![i]
                            val rect = Rect()
                            layoutManager.findViewByPosition(i)?.getGlobalVisibleRect(rect)
                            entity.bounds = rect
                        }
                        listener?.onAlbumClick(media, position)
                    }
                }
            })
        }

        holder.setSelected(R.id.tv_submit_like, item.is_praise == 1)
        // Prefixing "" turns the number into text for setText.
        holder.setText(R.id.tv_submit_like, "" + item.praise_num)

        val allow_look = item.allow_look
        // If allow_look is anything but 1, the private label replaces the viewer count.
        holder.setVisible(R.id.tv_private_submit, allow_look != 1)
        holder.setVisible(R.id.tv_look_count, allow_look == 1)
        holder.setText(R.id.tv_look_count, "已有" + item.look_num + "人围观")

        var create_time = item.create_time
        // A null time becomes empty, which hides the label; the " · " prefix separates it from the
        // job text.
        if (create_time == null) {
            create_time = ""
        }
        holder.setVisible(R.id.tv_publish_time, create_time!!.length > 0)
        holder.setText(R.id.tv_publish_time, " · " + create_time!!)

        val evaluate = item.evaluate
        // && binds tighter than ||: the block shows to admins once evaluate is non-zero, and
        // always to the author.
        holder.setVisible(R.id.ll_evaluate_result, isAdmin && evaluate != 0 || isSelf == 1)
        holder.setVisible(R.id.iv_evaluate_result, evaluate != 0)
        // Codes 1 and 2 map to the good and normal tags, and any other non-zero code to the ungood
        // tag; code 0 hides the tag.
        holder.setImageResource(R.id.iv_evaluate_result, when (evaluate) {
            1 -> R.drawable.list_submit_good_tag
            2 -> R.drawable.list_submit_normal_tag
            else -> R.drawable.list_submit_ungood_tag
        })
        holder.setVisible(R.id.tv_evaluate_empty, evaluate == 0)
        val reason = item.reason
        // Before evaluation the reason reads "暂无"; after it, a null or empty reason reads "未填写".
        holder.setText(R.id.tv_evaluate_reason, when {
            evaluate == 0 -> "暂无"
            reason == null || reason.length == 0 -> "未填写"
            else -> reason
        })
        val appeal = item.appeal
        // Admins never see the button. The author sees it when evaluate is 3 or appeal is 1, and
        // others see it when allow_look is 1.
        holder.setVisible(R.id.btn_submit_menu,
                !isAdmin && (isSelf == 1 && (evaluate == 3 || appeal == 1) || isSelf != 1 && allow_look == 1))
        // Example: author with evaluate 3 and appeal 1 gets a visible but disabled button; the
        // text below then reads "申诉中".
        holder.setEnabled(R.id.btn_submit_menu, isSelf == 1 && evaluate == 3 && appeal == 0 || isSelf != 1 && item.is_look != 1)
        // The first matching branch wins; a non-author with is_look 0 sees the price formatted by
        // formatDecimal(lookPrice).
        holder.setText(R.id.btn_submit_menu, when {
            isSelf == 1 && evaluate == 3 && appeal == 0 -> "申诉"
            isSelf == 1 && appeal == 1 -> "申诉中"
            item.is_look == 1 -> "已围观"
            else -> formatDecimal(lookPrice) + "金币围观"
        })
        holder.setVisible(R.id.tv_appeal_fail, appeal == 3)
        // The evaluation buttons appear only to admins on entries not yet evaluated.
        holder.setVisible(R.id.fl_submit_evaluate, isAdmin && evaluate == 0)
        holder.setVisible(R.id.iv_break_good, evaluate == 1)
        // 更多操作
        holder.setVisible(R.id.iv_item_more, isAdmin || item.is_look == 1)
    }

    /**
     * Listeners are attached per holder, and position is resolved at click time, so each click
     * reaches whichever entity the row currently shows.
     */
    override fun setClickListeners(holder: ItemViewHolder) {
        super.setClickListeners(holder)
        holder.setOnClickListener(R.id.iv_user_avatar, object : BaseRecyclerAdapter.OnViewClickListener(holder) {
            override fun onViewClick(view: View, position: Int) {
                listener?.onAvatarClick(getItem(position) as BreakSubmitEntity)
            }
        })
        holder.setOnClickListener(R.id.tv_submit_like, object : BaseRecyclerAdapter.OnViewClickListener(holder) {
            override fun onViewClick(view: View, position: Int) {
                listener?.onLikeClick(getItem(position) as BreakSubmitEntity, view)
            }
        })
        // 图片评估
        holder.setOnClickListener(R.id.fl_submit_good, object : BaseRecyclerAdapter.OnViewClickListener(holder) {
            override fun onViewClick(view: View, position: Int) {
                // Types 1, 2 and 3 are the same codes bindItem maps to the good, normal and ungood
                // tags.
                listener?.onEvaluateClick(getItem(position) as BreakSubmitEntity, 1)
            }
        })
        holder.setOnClickListener(R.id.fl_submit_normal, object : BaseRecyclerAdapter.OnViewClickListener(holder) {
            override fun onViewClick(view: View, position: Int) {
                listener?.onEvaluateClick(getItem(position) as BreakSubmitEntity, 2)
            }
        })

        holder.setOnClickListener(R.id.fl_submit_ungood, object : BaseRecyclerAdapter.OnViewClickListener(holder) {
            override fun onViewClick(view: View, position: Int) {
                listener?.onEvaluateClick(getItem(position) as BreakSubmitEntity, 3)
            }
        })
        //  更多操作
        holder.setOnClickListener(R.id.iv_item_more, object : BaseRecyclerAdapter.OnViewClickListener(holder) {
            override fun onViewClick(view: View, position: Int) {
                listener?.onMoreClick(getItem(position) as BreakSubmitEntity)
            }
        })
        // 申诉，付费查看
        holder.setOnClickListener(R.id.btn_submit_menu, object : BaseRecyclerAdapter.OnViewClickListener(holder) {
            override fun onViewClick(view: View, position: Int) {
                val submit = getItem(position) as BreakSubmitEntity
                // is_self 1 goes to onOwnMenuClick; every other value goes to onReportClick.
                when (submit.is_self) {
                    1 -> listener?.onOwnMenuClick(submit)
                    else -> listener?.onReportClick(submit)
                }
            }
        })
    }

    /**
     * Every callback is invoked through ?., so with no listener set, clicks have no effect.
     */
    var listener: BreakSubmitListener? = null

    interface BreakSubmitListener {
        fun onAvatarClick(entity: BreakSubmitEntity)
        fun onLikeClick(entity: BreakSubmitEntity, view: View)
        fun onEvaluateClick(entity: BreakSubmitEntity, type: Int)
        fun onAlbumClick(albums: ArrayList<AlbumListEntity>, position: Int)
        fun onReportClick(entity: BreakSubmitEntity)
        fun onOwnMenuClick(entity: BreakSubmitEntity)
        fun onMoreClick(entity: BreakSubmitEntity)
    }
}
