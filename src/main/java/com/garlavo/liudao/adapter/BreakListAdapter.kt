/*
 * Renders posting rows and runs a countdown that ticks once a second for rows whose deadline is
 * still open. convert fills each row and records its position in entities whenever it shows a
 * deadline. The interval subscriber started in init walks entities, finds each row's holder
 * through recyclerView and rewrites the remaining time via updateExpireTime, setting the entity's
 * status to 2 once time runs out. recyclerView must be assigned before any tick can reach the
 * screen, and release must be called to stop the timer and drop the tracked entries.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.BreakListEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 *
 * 留刀列表
 */
class BreakListAdapter(context: Context, list: List<BreakListEntity>?, layoutId: Int) : CommonRecyclerAdapter<BreakListEntity>(context, list, layoutId) {

    interface BreakListListener {
        fun onAvatarClick(entity: BreakListEntity)
    }

    var recyclerView: RecyclerView? = null
    private var listener: BreakListListener? = null
    /**
     * Keyed by adapter position and holding only rows whose deadline text is shown; convert adds
     * and removes entries.
     */
    private val entities = SparseArray<BreakListEntity>()
    private var countdownDisposable: Disposable?

    init {
        // The tick count is subtracted from this fixed start, so remaining time is expire_time
        // minus the seconds elapsed since construction, with no new clock read on each tick.
        val startTime = System.currentTimeMillis() / 1000
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .computationToMainThread()
                .subscribe { increaseTime ->
                    val count = entities.size()
                    for (i in 0 until count) {
                        val key = entities.keyAt(i)
                        val entity = entities.valueAt(i)
                        // This returns null for positions that are not laid out, so only on-screen
                        // rows are updated; off-screen entries stay in entities until they are
                        // bound again.
                        val viewHolder = recyclerView?.findViewHolderForAdapterPosition(key)
                        if (viewHolder is ItemViewHolder) {
                            val remainTime = entity.expire_time - startTime - increaseTime
                            if (remainTime <= 0) {
                                // Once status is 2, the next convert of this row treats it as
                                // ended and hides the deadline.
                                entity.status = 2
                            }
                            updateExpireTime(viewHolder, remainTime)
                        }
                    }
                }
    }

    /**
     * 每秒更新只需更新期限即可
     */
    private fun updateExpireTime(viewHolder: ItemViewHolder, remain: Long) {
        if (remain <= 0) {
            viewHolder.setVisible(R.id.tv_expire_date, false)
            viewHolder.setVisible(R.id.tv_break_status, true)
            viewHolder.setText(R.id.tv_break_status, "已结束")
        } else {
            // Example: remain 90000 s gives hour 25 and minute 0, which yields "剩余1天1小时0分后截止";
            // under 24 hours the day part is empty. Leftover seconds are dropped, so 59 s shows
            // 0小时0分.
            val hour = (remain / 60 / 60).toInt()
            val minute = ((remain - hour * 3600) / 60).toInt()
            val time = "剩余" + (if (hour >= 24) "${hour / 24}天" else "") + "" +
                    (if (hour < 24) hour else hour % 24) + "小时" + minute + "分后截止"
            viewHolder.setText(R.id.tv_expire_date, time)
        }
    }

    override fun convert(viewHolder: ItemViewHolder, item: BreakListEntity, position: Int) {
        // 状态和时间
        val status = item.status
        val currentTime = System.currentTimeMillis() / 1000
        val remainTime = item.expire_time - currentTime
        // 背景颜色
        val color = item.color ?: "3A5A8A"
        viewHolder.convertView.setBackgroundColor(Color.parseColor("#ff$color"))
        // 头像，昵称
        viewHolder.loadImage(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_user_name, item.nickname)
        // vip 标志，认证标志
        viewHolder.setVisible(R.id.iv_vip_tag, item.is_vip == 1)
        val sex = item.sex
        val auth = item.album_auth
        viewHolder.setVisible(R.id.iv_real_auth, sex == 2 && auth == 1)
        // 自己发布的标签
        viewHolder.setVisible(R.id.iv_self_publish, item.is_self == 1)
        // 是否匿名
        val anonymous = item.anonymous
        viewHolder.setVisible(R.id.tv_is_anonymous, anonymous == 1)
        // The text is set on every row but is visible only when anonymous is 1, the same case in
        // which age and job are hidden.
        viewHolder.setText(R.id.tv_is_anonymous, genderPronoun(sex) + "隐藏了自己的信息")
        // 年龄，性别，职位
        viewHolder.setImageResource(R.id.iv_user_sex, if (sex == 2) R.drawable.list_sex_female_light else R.drawable.list_sex_male_light)
        viewHolder.setVisible(R.id.tv_user_age, anonymous != 1)
        viewHolder.setText(R.id.tv_user_age, item.age.toString() + "岁 · ")
        viewHolder.setVisible(R.id.tv_user_job, anonymous != 1)
        viewHolder.setText(R.id.tv_user_job, item.job_name)

        // 内容
        viewHolder.setText(R.id.tv_break_content, item.description)
        // 剩余截止日期
        val showDate = remainTime > 0 && status != 0
        viewHolder.setVisible(R.id.tv_expire_date, showDate)
        if (showDate) {
            entities.put(position, item)
        } else {
            entities.remove(position)
        }

        // 留刀状态
        viewHolder.setVisible(R.id.tv_break_status, status == 2)
        viewHolder.setText(R.id.tv_break_status, "已结束")

        // 奖励金币
        viewHolder.setText(R.id.tv_break_reward, formatDecimal(item.reward) + "金币奖励")
        // 投稿类型
        val mediaType = when (item.media_type) {
            1 -> "图片投稿"
            2 -> "视频投稿"
            else -> "视频/图片投稿"
        }
        viewHolder.setText(R.id.tv_break_media, mediaType)
        // 性别限制
        viewHolder.setVisible(R.id.tv_limit_sex, item.sex_limit != 0)
        // sex_limit 1 names the sex opposite to the publisher's: sex 2 gets "限男性" and any other
        // sex gets "限女性". Any other nonzero value falls through to "性别不限" while the label stays
        // visible.
        val sexLimit = when (item.sex_limit) {
            1 -> if (sex == 2) "限男性" else "限女性"
            else -> "性别不限"
        }
        viewHolder.setText(R.id.tv_limit_sex, sexLimit)

        viewHolder.setOnClickListener(R.id.iv_user_avatar, View.OnClickListener {
            listener?.onAvatarClick(item)
        })
    }

    fun setListener(listener: BreakListListener) {
        this.listener = listener
    }

    /**
     * Disposing stops the interval; without this call the subscription keeps ticking and keeps a
     * reference to this adapter.
     */
    fun release() {
        countdownDisposable?.dispose()
        countdownDisposable = null
        entities.clear()
    }
}
