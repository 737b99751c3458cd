/*
 * Shows peer-to-peer team entries with a countdown on each row. convert binds a row and records
 * its position in entities when the status is one of four EventP2PStatus values and left_time is
 * positive. A one-second ticker started at construction decrements each recorded item and redraws
 * its row when it is visible. Avatar taps go to the OnUserClickListener, and release stops the
 * ticker.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.model.EventP2PStatus
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class TeamP2PAdapter(context: Context, list: ArrayList<TeamP2PListEntity>?, layoutResId: Int) : CommonRecyclerAdapter<TeamP2PListEntity>(context, list, layoutResId) {

    interface OnUserClickListener {
        fun onUserAvatarClick(userId: String?)
    }

    /**
     * Used only by the ticker to find visible rows; while it is null, tracked items still count
     * down but no row is redrawn.
     */
    private var recyclerView: RecyclerView? = null

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    private var listener: OnUserClickListener? = null
    fun setListener(listener: OnUserClickListener) {
        this.listener = listener
    }

    // Adapter position -> item whose countdown is currently shown
    private val entities: SparseArray<TeamP2PListEntity> = SparseArray()

    /**
     * Holds the ticker subscription from init until release disposes it.
     */
    private var disposable: Disposable? = null

    init {
        // The initial delay is zero, so the first tick and first decrement come right after
        // construction.
        val observable = Observable.interval(0, 1, TimeUnit.SECONDS).computationToMainThread()
        // Every second, count the shown items down and refresh their visible rows
        disposable = observable.subscribe {
            for (i in 0 until entities.size()) {
                val key = entities.keyAt(i)
                val item = entities.valueAt(i)
                // The decrement is written into the entity itself, so a later convert reads the
                // reduced value. Items that reach 0 stay tracked and go negative until convert
                // rebinds their position.
                val time = item.left_time - 1

                item.left_time = time

                // Returns null for rows that are not laid out, so off-screen items count down
                // without being drawn.
                val holder = getRecyclerView()?.findViewHolderForAdapterPosition(key)
                if (holder is ItemViewHolder) {
                    bindExpireDate(holder, item)
                }
            }
        }
    }

    override fun convert(viewHolder: ItemViewHolder, item: TeamP2PListEntity, position: Int) {
        val entity = item
        viewHolder.setImageWithColor(R.id.iv_from_avatar, entity.invitor_headimg, R.drawable.ic_user_avatar_default, 3, 0xFFFCFCFC.toInt())
        viewHolder.setImageWithColor(R.id.iv_to_avatar, entity.invitee_headimg, R.drawable.ic_user_avatar_default, 3, 0xFFFCFCFC.toInt())
        viewHolder.setText(R.id.tv_team_title, entity.team_status_action)

        val leftTime = entity.left_time
        val status = entity.team_status

        viewHolder.setText(R.id.tv_team_summary, entity.desc)
        val showExpireDate = ((status == EventP2PStatus.STATUS_INVITED
                || status == EventP2PStatus.STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME
                || status == EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL
                || status == EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL) && leftTime > 0)
        viewHolder.setVisible(R.id.tv_expire_date, showExpireDate)
        if (showExpireDate) {
            // Keyed by adapter position, so rebinding that position with an item that does not
            // qualify drops the old entry. The countdown text itself is written by the next tick.
            entities.put(position, entity)
        } else {
            entities.remove(position)
        }

        // A date_time_unix of 0 selects the fixed placeholder instead of date_time.
        viewHolder.setText(R.id.tv_team_date, "时间 : ${if (entity.date_time_unix == 0L.toLong()) "时间再议" else entity.date_time}")
        viewHolder.setText(R.id.tv_team_city, "地点 : ${entity.city_name}")
        viewHolder.setText(R.id.tv_team_theme, "主题 : ${entity.theme}")
        viewHolder.setText(R.id.tv_gift_amount, "×${entity.gift_num}")
        viewHolder.setText(R.id.tv_team_status, entity.team_status_desc)
        viewHolder.setOnClick(R.id.iv_from_avatar, View.OnClickListener { listener?.onUserAvatarClick(entity.invitor) })
        viewHolder.setOnClick(R.id.iv_to_avatar, View.OnClickListener { listener?.onUserAvatarClick(entity.invitee) })
    }

    /**
     * Formats left_time seconds as zero-padded h:m:s. For example, 3725 gives h = 1, m = (3725 -
     * 3600) / 60 = 2 and s = 5, so 01:02:05. Hours do not wrap at 24.
     */
    private fun bindExpireDate(viewHolder: ItemViewHolder, entity: TeamP2PListEntity) {
        val leftTime = entity.left_time
        if (leftTime > 0) {
            val h = (leftTime / 3600).toInt()
            val m = ((leftTime - h * 3600) / 60).toInt()
            val s = (leftTime - h * 3600 - m * 60).toInt()
            val str = "${if (h < 10) "0$h" else h}:${if (m < 10) "0$m" else m}:${if (s < 10) "0$s" else s}"
            viewHolder.setText(R.id.tv_expire_date, "$str")
        } else {
            // At 0 or below, the summary is replaced with fixed text and the countdown is hidden.
            viewHolder.setText(R.id.tv_team_summary, "组队已取消")
            viewHolder.setVisible(R.id.tv_expire_date, false)
        }
    }

    /**
     * Nothing restarts the ticker afterwards, so countdowns stay frozen once this has run.
     */
    fun release() {
        disposable?.dispose()
        disposable = null
        entities.clear()
    }

}
