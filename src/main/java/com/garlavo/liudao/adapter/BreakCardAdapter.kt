/*
 * Fills one swipeable pager card per posted request. The card shows the poster's profile, a themed
 * header, a countdown, the reward, the sex limit, overlapping submitter avatars and the submission
 * count. The pager base calls convert for each page, which binds through bindBreakCard, and every
 * click is passed to the one BreakCardListener set through setListener. The current page's view is
 * stored in primaryView so callers can reach it through getPrimaryView.
 */
package com.garlavo.liudao.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.garlavo.liudao.R
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.model.entity.BreakListEntity
import com.garlavo.liudao.setVisible
import com.renvafen.adapter.pager.CommonPagerAdapter
import com.renvafen.adapter.pager.holder.BreakViewHolder
import com.renvafen.utils.ScreenAdapter

class BreakCardAdapter(private val context: Context): CommonPagerAdapter(context) {
    private var primaryView: View? = null
    private var listener: BreakCardListener? = null

    /**
     * The pager calls this as the current page changes, so primaryView follows the page in front.
     */
    override fun setPrimaryItem(group: ViewGroup, position: Int, o: Any) {
        if (o is View)
            primaryView = o
    }

    /**
     * Returning POSITION_NONE makes the pager drop and rebuild every page on a data change instead
     * of keeping stale cards.
     */
    override fun getItemPosition(o: Any): Int {
        return POSITION_NONE
    }

    fun getPrimaryView() = primaryView

    fun setListener(listener: BreakCardListener) {
        this.listener = listener
    }

    /**
     * A null item is accepted, and each field then falls back to its default: no timestamp, the
     * default colour, the male icon, no submitters and no collect state.
     */
    fun bindBreakCard(viewHolder: BreakViewHolder, item: BreakListEntity?, position: Int) {
        val status = item?.status
        // The value is the remaining seconds, since expire_time is compared with the current Unix
        // time in seconds. It is negative or zero once expired, or when there is no time, because
        // the fallback is 0.
        val expiredTimestamp = (item?.expire_time ?: 0L) - System.currentTimeMillis() / 1000
        val color = item?.color ?: "3A5A8A"
        // The drawable is mutated so that tinting this card does not change the shared drawable
        // that the other cards use.
        val drawable = context.resources.getDrawable(R.drawable.bg_break_card_top).mutate()
        if (drawable is GradientDrawable) {
            // The colour is stored as six hex digits with no alpha, so "ff" is prefixed to make it
            // opaque. For example, "3A5A8A" becomes "#ff3A5A8A".
            drawable.setColor(Color.parseColor("#ff$color"))
        }
        viewHolder.setBackground(R.id.ll_break_top, drawable)

        // 用户信息
        viewHolder.loadImage(R.id.iv_user_avatar, item?.headImage, R.drawable.ic_user_avatar_default,
                4, 0xFFFFFFFF.toInt())
        viewHolder.setText(R.id.tv_user_name, item?.nickname)
        viewHolder.setVisible(R.id.iv_vip_tag, item?.is_vip == 1)
        val sex = item?.sex
        val albumAuth = item?.album_auth
        // The real-person badge appears only when the poster's sex is 2 and album_auth is 1.
        viewHolder.setVisible(R.id.iv_real_auth, sex != null && sex == 2 && albumAuth != null && albumAuth == 1)
        viewHolder.setVisible(R.id.iv_self_publish, item?.is_self == 1)

        val anonymous = item?.anonymous
        viewHolder.setVisible(R.id.tv_is_anonymous, anonymous != null && anonymous == 1)
        // The anonymity text is always set, but it is shown only when anonymous is 1. In that case
        // age and job are hidden below.
        viewHolder.setText(R.id.tv_is_anonymous, genderPronoun(sex) + "隐藏了自己的信息")

        // Only sex 2 gets the female icon, and null or any other value gets the male one.
        viewHolder.setImageResource(R.id.iv_user_sex, if (sex == null || sex != 2)
            R.drawable.list_sex_male_light else R.drawable.list_sex_female_light)
        viewHolder.setVisible(R.id.tv_user_age, anonymous == null || anonymous != 1)
        viewHolder.setText(R.id.tv_user_age, "" + item?.age + "岁 · ")
        viewHolder.setVisible(R.id.tv_user_job, anonymous == null || anonymous != 1)
        viewHolder.setText(R.id.tv_user_job, item?.job_name)

        // 内容
        viewHolder.setText(R.id.tv_break_content, item?.description)

        // 截止时间与结束状态
        viewHolder.setVisible(R.id.tv_expire_date, expiredTimestamp > 0 && (status == null || status != 2))
        // The remaining time is split into days, hours and minutes. For example, 90000 s gives 25
        // hours, which shows as "剩余1天1小时0分", and 5400 s gives 1 hour and 30 minutes with no day
        // part.
        val hours = (expiredTimestamp / 3600).toInt()
        viewHolder.setText(R.id.tv_expire_date, String.format("剩余%1\$s%2\$s小时%3\$s分", if (hours >= 24) "${hours / 24}天" else "",
                if (hours >= 24) hours % 24 else hours, ((expiredTimestamp - hours * 3600) / 60).toInt()))
        // An ended card (status 2) shows "已结束" and hides the countdown, even if time remains.
        viewHolder.setVisible(R.id.tv_break_status, status != null && status == 2)
        viewHolder.setText(R.id.tv_break_status, "已结束")

        // 投稿媒体、激励
        viewHolder.setText(R.id.tv_break_reward, "" + formatDecimal(item?.reward) + "金币奖励")
        val mediaType = item?.media_type
        viewHolder.setText(R.id.tv_break_media,
                if (mediaType != null && mediaType == 1) "图片投稿"
                else if (mediaType != null && mediaType == 2) "视频投稿" else "视频/图片投稿")

        // 性别限制
        viewHolder.setVisible(R.id.tv_limit_sex, item == null || item.sex_limit != 0)
        // Limit 1 shows the sex opposite to the poster's: a poster with sex 2 gets "限男性", and any
        // other value gets "限女性". Other non-zero limits show "性别不限".
        val sexLimit = item?.sex_limit
        viewHolder.setText(R.id.tv_limit_sex,
                if (sexLimit == null || sexLimit != 1) "性别不限"
                else if (sex == null || sex != 2) "限女性" else "限男性")

        // 投稿用户
        val publishes: ArrayList<BreakListEntity.Publish>? = item?.publishes
        // Pages are rebuilt, so the nested list gets a new adapter and a horizontal layout manager
        // on every bind.
        val recycler = viewHolder.getView(R.id.rv_submit_user) as RecyclerView
        if (publishes == null || publishes.isEmpty()) {
            recycler.setVisible(false)
        } else {
            recycler.setVisible(true)
            val submitUserAdapter = SubmitUserAdapter(context, publishes, R.layout.recycler_item_break_submit_user)
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recycler.layoutManager = layoutManager
            // The tag marks that the spacing decoration was already added, so rebinding the same
            // view does not stack more negative offsets.
            if (recycler.tag == null) {
                val sd = SpacingDecoration()
                recycler.addItemDecoration(sd)
                recycler.tag = sd
            }
            recycler.adapter = submitUserAdapter
        }

        // 投稿统计
        val publishCount = item?.publish_count ?: 0
        viewHolder.setText(R.id.tv_submit_count,
                if (publishCount == 0) "暂无投稿"
                else "${publishCount}人已投稿")

        // 收藏
        viewHolder.setSelected(R.id.iv_break_collect, item != null && item.collect == 1)

        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clicked: View) {
                listener?.onItemClick(item)
            }
        })

        viewHolder.setOnClickListener(R.id.iv_user_avatar, object : View.OnClickListener {
            override fun onClick(clicked: View) {
                listener?.onAvatarClick(item)
            }
        })
        viewHolder.setOnClickListener(R.id.iv_break_help, object : View.OnClickListener {
            override fun onClick(clicked: View) {
                listener?.onHelpClick(item)
            }
        })
        viewHolder.setOnClickListener(R.id.iv_break_collect, object : View.OnClickListener {
            override fun onClick(clicked: View) {
                // The selection flips at once for visual feedback, before the listener acts.
                clicked.isSelected = !clicked.isSelected
                listener?.onCollectClick(item)

                // The stamp animation runs only if collect is 1 once the listener has returned.
                // More, help and collect are hidden until it ends.
                if (item != null && item.collect == 1) {
                    val starView = viewHolder.getView(R.id.iv_collect_star) as LottieAnimationView
                    val sealView = viewHolder.getView(R.id.iv_collect_seal) as ImageView
                    viewHolder.setVisible(R.id.iv_item_more, false)
                    viewHolder.setVisible(R.id.iv_break_help, false)
                    clicked.setVisible(false)
                    sealView.setVisible(true)
                    starView.setVisible(true)
                    starView.playAnimation()
                    starView.addAnimatorListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animator: Animator) {
                            super.onAnimationEnd(animator)
                            clicked.setVisible(true)
                            // The listener removes itself so that later plays on the same view do
                            // not run this end logic again.
                            starView.removeAnimatorListener(this)
                            starView.setVisible(false)
                            // The stamped seal stays visible and is handed to the listener for
                            // further handling.
                            listener?.onCollectSealShown(sealView)
                            viewHolder.setVisible(R.id.iv_item_more, true)
                            viewHolder.setVisible(R.id.iv_break_help, true)
                        }
                    })
                }
            }
        })
        viewHolder.setOnClickListener(R.id.iv_item_more, object : View.OnClickListener {
            override fun onClick(clicked: View) {
                listener?.onMoreClick(item)
            }
        })
    }

    override fun convert(viewHolder: BreakViewHolder, item: Any, count: Int) {
        // The cast allows null, so an empty page still binds with the defaults.
        bindBreakCard(viewHolder, item as BreakListEntity?, count)
    }

    override fun getLayoutId(position: Int): Int {
        return R.layout.list_item_break_card
    }

    /**
     * The host implements this interface, and each method receives the card's item, or null, as it
     * was bound.
     */
    interface BreakCardListener {
        fun onItemClick(item: BreakListEntity?)
        fun onAvatarClick(item: BreakListEntity?)
        fun onHelpClick(item: BreakListEntity?)
        fun onCollectClick(item: BreakListEntity?)
        fun onMoreClick(item: BreakListEntity?)
        fun onCollectSealShown(sealView: ImageView)
    }

    /**
     * Pulls every item after the first leftwards by 12 adapted width units, so the submitter
     * avatars overlap like a stack.
     */
    class SpacingDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val currentPos = parent.getChildLayoutPosition(view)
            val space = -ScreenAdapter.adaptWidth(12)
            if (currentPos != 0)
                rect.left = space
        }
    }
}
