/*
 * Renders team listings from TeamListEntity rows and keeps a live countdown on each open listing
 * that has time left. A one-second interval subscription, started when the adapter is built,
 * decrements left_time on every entity registered in countdownItems and rewrites the text of any
 * visible row found through recyclerView. bindItem registers or unregisters each position, so the
 * map tracks which bound rows still count down. Click listeners are attached once per view holder
 * and look up the item by position when tapped. release must be called to stop the ticker and drop
 * the registered items.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.model.entity.TeamListEntity
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 组队列表的Adapter
 */
class TeamListAdapter(context: Context, list: ArrayList<TeamListEntity>, layoutId: Int) : CommonRecyclerAdapter<TeamListEntity>(context, list, layoutId) {

    /**
     * The ticker uses this to find visible rows by adapter position; while it is null, ticks still
     * decrement left_time but no text is redrawn.
     */
    var recyclerView: RecyclerView? = null

    private var listener: TeamListListener? = null

    /**
     * Rows that still count down, keyed by the adapter position given to bindItem; a position is
     * added when its item is open with time left and removed when it is rebound otherwise.
     */
    private val countdownItems: SparseArray<TeamListEntity> = SparseArray()

    private var countdownDisposable: Disposable? = null

    /**
     * 剩余时间刷新, 每秒刷新一次
     */
    init {
        // The interval emits once right away and then every second; the subscription lives until
        // release disposes it.
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .computationToMainThread()
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long) {
                        tick(t)
                    }

                    private fun tick(l: Long) {
                        val size = countdownItems.size()
                        for (i in 0 until size) {
                            // Every registered entity is decremented, whether or not its row is on
                            // screen.
                            val key = countdownItems.keyAt(i)
                            val entity = countdownItems.valueAt(i)
                            entity.left_time--
                            val holder = recyclerView?.findViewHolderForAdapterPosition(key)
                            // Only rows with a laid-out ItemViewHolder get their text refreshed;
                            // positions not laid out return null and fail this check.
                            if (holder is ItemViewHolder) {
                                updateExpireText(holder, entity)
                            }
                        }
                    }
                })
    }

    fun setListener(listener: TeamListListener) {
        this.listener = listener
    }

    private fun updateExpireText(viewHolder: ItemViewHolder, entity: TeamListEntity) {
        val leftTime = entity.left_time
        // At zero or below, the countdown line is hidden and the status line shows the
        // deadline-passed text, the same text bindItem shows for an open listing with no time
        // left.
        if (leftTime <= 0) {
            viewHolder.setVisible(R.id.tv_expire_date, false)
            viewHolder.setVisible(R.id.tv_team_status, true)
            viewHolder.setText(R.id.tv_team_status, "已截止")
        } else {
            // Seconds are split into whole hours, then leftover minutes, and the seconds are
            // dropped. For example, 93784 gives 26 hours and 3 minutes, shown as 1天2小时3分; 3700
            // gives 1小时1分 with no day part.
            val hour = (leftTime / (60 * 60)).toInt()  //剩下的小时数
            val minute = ((leftTime - hour * 60 * 60) / 60).toInt()  //剩下的分钟数
            viewHolder.setText(R.id.tv_expire_date, "剩余" + (if (hour >= 24) (hour / 24).toString() + "天" else "") + "" + (if (hour < 24) hour else hour % 24) + "小时" + minute + "分后截止")

        }
    }

    override fun bindItem(viewHolder: ItemViewHolder, item: TeamListEntity, position: Int) {
        viewHolder.loadImageWithFlags(R.id.iv_team_cover, item.theme_pic, R.drawable.list_item_place_photo, 16, true, true, false, false)
        viewHolder.setText(R.id.tv_team_person, item.member_num)
        viewHolder.setText(R.id.tv_team_theme, item.theme_name)
        val isSelf = item.is_self
        val sex = item.sex
        val albumAuth = item.album_auth
        viewHolder.setVisible(R.id.iv_vip_tag, item.is_vip == 1)
        viewHolder.setVisible(R.id.iv_real_auth, sex == 2 && albumAuth == 1)
        viewHolder.setVisible(R.id.iv_self_publish, isSelf == 1)
        // Sex 2 labels the limit as male-only; any other value labels it female-only.
        viewHolder.setText(R.id.tv_limit_sex, if (sex == 2) "限男性" else "限女性")
        viewHolder.setText(R.id.tv_team_date, item.date)
        viewHolder.setText(R.id.tv_team_period, item.time_block)
        viewHolder.setText(R.id.tv_team_city, item.city_name)
        val remark = item.remark
        // The remark line shows only for a non-null, non-empty remark.
        viewHolder.setVisible(R.id.tv_team_content, remark != null && remark.isNotEmpty())
        viewHolder.setText(R.id.tv_team_content, item.remark)

        val distance = item.distance
        // Only a negative distance reads as secret, so 0 falls into the metre branch and shows 0m.
        // The metre and kilometre branches match the join list, e.g. 1234.0 gives 1.23km.
        val distanceStr = when {
            distance < 0 -> {
                "距离保密"
            }
            distance < 1000 -> {
                "${distance.toInt()}m"
            }
            else -> {
                DecimalFormat(".00").format(distance / 1000) + "km"
            }
        }
        viewHolder.loadImage(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        viewHolder.setImageResource(R.id.iv_user_sex, if (sex == 2) R.drawable.list_user_sex_female else R.drawable.list_user_sex_male)
        viewHolder.setText(R.id.tv_user_name, item.nickname)
        viewHolder.setText(R.id.tv_user_distance, distanceStr)
        viewHolder.setText(R.id.tv_publish_time, item.create_time)
        val isJoin = item.is_join
        // is_join 1 disables the join button and shows the already-joined text.
        viewHolder.setEnabled(R.id.tv_team_join, isJoin != 1)
        viewHolder.setText(R.id.tv_team_join, if (isJoin == 1) "已报名" else "立刻报名")
        viewHolder.setSelected(R.id.iv_team_like, item.is_praise == 1)

        val leftTime = item.left_time
        val status = item.status
        // Only open listings (status 0) with time left count down. The countdown text itself is
        // not written here; the ticker writes it on its next tick.
        val hasTimeLimit = leftTime > 0 && status == 0
        viewHolder.setVisible(R.id.tv_expire_date, hasTimeLimit)
        if (hasTimeLimit) {
            countdownItems.put(position, item)
        } else {
            countdownItems.remove(position)
        }
        // The status line shows when time is up or status is 1 or 2. Its text follows status
        // alone, so status 0 with no time left reads 已截止.
        val showExpire = leftTime <= 0 || status == 1 || status == 2
        viewHolder.setVisible(R.id.tv_team_status, showExpire)
        viewHolder.setText(R.id.tv_team_status, when (status) {
                    1 -> {
                        "组队成功"
                    }
                    2 -> {
                        "已关闭"
                    }
                    else -> {
                        "已截止"
                    }
                })
    }

    /**
     * Listeners are attached once per holder rather than on each bind; the item is looked up with
     * getItem from the position passed in when tapped.
     */
    override fun onViewHolderCreated(viewHolder: ItemViewHolder) {
        super.onViewHolderCreated(viewHolder)
        viewHolder.setOnClickListener(R.id.iv_user_avatar, object : BaseRecyclerAdapter.ViewHolderClickListener(viewHolder) {
            override fun onItemClick(view: View, position: Int) {
                listener?.onAvatarClick(getItem(position))
            }
        })
        viewHolder.setOnClickListener(R.id.iv_team_like, object : BaseRecyclerAdapter.ViewHolderClickListener(viewHolder) {
            override fun onItemClick(view: View, position: Int) {
                listener?.onLikeClick(getItem(position), view)
            }
        })
        viewHolder.setOnClickListener(R.id.tv_team_join, object : BaseRecyclerAdapter.ViewHolderClickListener(viewHolder) {
            override fun onItemClick(view: View, position: Int) {
                listener?.onJoinClick(getItem(position))
            }
        })
        viewHolder.setOnClickListener(R.id.iv_item_more, object : BaseRecyclerAdapter.ViewHolderClickListener(viewHolder) {
            override fun onItemClick(view: View, position: Int) {
                listener?.onMoreClick(getItem(position))
            }
        })
    }

    /**
     * 释放资源
     */
    fun release() {
        // Disposing stops further ticks, and clearing the map drops the registered entities;
        // nulling the field makes a second call do nothing.
        countdownDisposable?.dispose()
        countdownDisposable = null
        countdownItems.clear()
    }

    /**
     * Callback contract for row taps; the like callback also receives the tapped view.
     */
    interface TeamListListener {
        fun onAvatarClick(entity: TeamListEntity)

        fun onLikeClick(entity: TeamListEntity, v: View)

        fun onJoinClick(entity: TeamListEntity)

        fun onMoreClick(entity: TeamListEntity)
    }

}
