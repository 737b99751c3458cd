/*
 * Renders one row per user who joined a team, filling avatar, name, badges, age, job, text,
 * distance, time and two action buttons from a TeamJoinEntity. Rows with media get a nested
 * horizontal album strip built from AlbumAdapter. Every tap, including a tap on an album
 * thumbnail, is forwarded to the single TeamJoinListener given through setListener; until one is
 * set, taps do nothing.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.TeamJoinEntity
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import java.text.DecimalFormat
import java.util.ArrayList

/**
 * 参团用户列表的Adapter
 */
class TeamJoinAdapter(context: Context, list: ArrayList<TeamJoinEntity>, layoutId: Int) : CommonRecyclerAdapter<TeamJoinEntity>(context, list, layoutId) {

    /**
     * Receiver of all row taps; it stays null until setListener is called, and each handler skips
     * the call while it is null.
     */
    private var listener: TeamJoinListener? = null

    fun setListener(listener: TeamJoinListener) {
        this.listener = listener
    }

    override fun bindItem(viewHolder: ItemViewHolder, item: TeamJoinEntity, position: Int) {
        viewHolder.loadImage(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_user_name, item.nickname)
        viewHolder.setVisible(R.id.iv_vip_tag, item.is_vip == 1)
        val sex = item.sex
        val albumAuth = item.album_auth
        // The real-auth badge needs both sex 2 and album_auth 1; sex 2 also picks the female icon
        // below, and any other value picks the male icon.
        viewHolder.setVisible(R.id.iv_real_auth, sex == 2 && albumAuth == 1)
        viewHolder.setImageResource(R.id.iv_user_sex, if (sex == 2) R.drawable.list_sex_female_dark else R.drawable.list_sex_male_dark)
        viewHolder.setText(R.id.tv_user_year, item.year)
        viewHolder.setText(R.id.tv_user_job, "· " + item.job_name)
        viewHolder.setText(R.id.tv_join_content, item.text)
        val media = item.media
        val rvJoinAlbum = viewHolder.findView<RecyclerView>(R.id.rv_join_album)
        // A null or empty media list hides the album strip; otherwise a new AlbumAdapter and
        // horizontal layout manager are attached on every bind, so the strip shows this item's
        // media.
        if (null != media && media.isNotEmpty()) {
            rvJoinAlbum.visibility = View.VISIBLE
            // Nested scrolling is turned off so the horizontal strip does not join the outer
            // list's nested scroll.
            rvJoinAlbum.isNestedScrollingEnabled = false
            val albumAdapter = AlbumAdapter(mContext, media, R.layout.recycler_item_team_join_album)
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rvJoinAlbum.layoutManager = layoutManager
            rvJoinAlbum.adapter = albumAdapter
            albumAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, pos: Int) {
                    // 记录每张图片在屏幕上的位置
                    val count = media.size
                    // Before the tap is reported, each thumbnail's on-screen rectangle is stored
                    // in its entity's bounds; a position the layout manager has not laid out gives
                    // null, which leaves an empty Rect.
                    for (i in 0 until count) {
                        val entity = media[i]
                        val rect = Rect()
                        val itemView = layoutManager.findViewByPosition(i)
                        itemView?.getGlobalVisibleRect(rect)
                        entity.bounds = rect
                    }
                    // The whole media list goes out with the tapped index, so the receiver can
                    // read every entity's bounds.
                    listener?.onAlbumClick(media, pos)
                }
            })
        } else {
            rvJoinAlbum.visibility = View.GONE
        }
        val distance = item.distance
        // A zero or negative distance reads as secret. Below 1000 the value is cut to whole
        // metres, e.g. 999.7 gives 999m; otherwise it is divided by 1000 and shown with two
        // decimals, e.g. 1234.0 gives 1.23km.
        val distanceStr = if (distance <= 0) {
            "距离保密"
        } else if (distance < 1000) {
            "${distance.toInt()}m"
        } else {
            DecimalFormat(".00").format(distance / 1000) + "km"
        }
        viewHolder.setText(R.id.tv_user_distance, distanceStr)
        viewHolder.setText(R.id.tv_publish_time, " · " + item.create_time)
        val pronoun = genderPronoun(sex)
        viewHolder.setText(R.id.btn_send_message, "私聊$pronoun")
        val status = item.status
        // Status 1 disables the select button and shows the already-chosen text; any other status
        // leaves it enabled with the pronoun label.
        viewHolder.setEnabled(R.id.btn_select_user, status != 1)
        viewHolder.setText(R.id.btn_select_user, if (status == 1) "已选择" else "选$pronoun")

        // The click handlers are new objects on each bind that capture this item, so a tap reports
        // the entity last bound to the row.
        viewHolder.setOnClickListener(R.id.iv_user_avatar, object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onAvatarClick(item)
            }
        })
        viewHolder.setOnClickListener(R.id.btn_send_message, object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onSendMessageClick(item)
            }
        })
        viewHolder.setOnClickListener(R.id.btn_select_user, object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onSelectClick(item)
            }
        })
        viewHolder.setOnClickListener(R.id.tv_item_more, object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onMoreClick(item)
            }
        })
    }

    /**
     * Callback contract for the avatar, album, message, select and more actions; each receives the
     * bound entity, except album taps, which get the media list and the tapped index.
     */
    interface TeamJoinListener {
        fun onAvatarClick(entity: TeamJoinEntity)
        fun onAlbumClick(mediaList: ArrayList<AlbumListEntity>, currentPos: Int)
        fun onSendMessageClick(entity: TeamJoinEntity)
        fun onSelectClick(entity: TeamJoinEntity)
        fun onMoreClick(entity: TeamJoinEntity)
    }
}
