/*
 * Binds user-list rows, including a nested horizontal strip of album thumbnails built per row. The
 * init block registers a delegate for items that are null or have sex other than 2, using
 * recycler_item_user_linear2 and the overridable bindUserDetail, while convert fills the
 * constructor's layout. Like taps are wired once per holder and report the item at click time to
 * the listener from setItemClickListener, and album taps are forwarded to the row so they act as
 * row clicks.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.UserListEntity
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewDelegate
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import java.text.DecimalFormat

open class UserListAdapter(context: Context, list: ArrayList<UserListEntity>?, layoutId: Int)
    : CommonRecyclerAdapter<UserListEntity>(context, list, layoutId) {

    // Forwards album item clicks to the whole user row
    class ViewClickDelegate(private val viewHolder: ItemViewHolder) : BaseRecyclerAdapter.OnItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            viewHolder.convertView.performClick()
        }
    }

    /**
     * Album tiles, where the tile at position 2 can carry a "+N" badge for albums not in the list.
     */
    private class AlbumAdapter(context: Context, data: ArrayList<UserListEntity.Album>, layoutId: Int)
        : CommonRecyclerAdapter<UserListEntity.Album>(context, data, layoutId) {

        /**
         * Stays 0 until setOverflowCount is called, which hides the badge.
         */
        private var overflowCount = 0

        fun setOverflowCount(count: Int) {
            overflowCount = count
        }

        /**
         * The is_mask check wins over the position-2 case, so a masked third tile still shows its
         * "+N" badge but not the masked tinting.
         */
        override fun convert(viewHolder: ItemViewHolder, item: UserListEntity.Album, position: Int) {
            val isBlend = item.is_mask == 1
            val isOverflow = position == 2
            if (isBlend) {
                viewHolder.setImageWithColor(R.id.iv_album_avatar, item.source_url, R.drawable.list_item_place_photo,
                        8, 0xDD8FA1E2.toInt())
            } else if (isOverflow) {
                viewHolder.setImageWithColor(R.id.iv_album_avatar, item.source_url, R.drawable.list_item_place_photo,
                        8, 0x40000000)
            } else {
                viewHolder.setImageWithColor(R.id.iv_album_avatar, item.source_url, R.drawable.list_item_place_photo,
                        8, 0x15000000)
            }
            viewHolder.apply {
                // The play icon shows for source_type 2 except on the badge tile, so the count
                // does not sit under it.
                setVisible(R.id.iv_video_play, item.source_type == 2 && !isOverflow)
                setImageResource(R.id.iv_video_play,
                        if (isBlend) R.drawable.list_album_play_light_24 else R.drawable.list_album_play_normal_24)
                setVisible(R.id.tv_album_count, isOverflow && overflowCount > 0)
                // The text is set even when hidden; with overflowCount 3 at position 2 the badge
                // shows "+3".
                setText(R.id.tv_album_count, "+$overflowCount")
            }
        }
    }

    /**
     * Null until setItemClickListener is called; like taps before that are ignored.
     */
    private var itemClickListener: LikeClickListener? = null

    init {
        addItemViewDelegate(object : ItemViewDelegate<UserListEntity> {

            override fun isForViewType(item: UserListEntity?, position: Int): Boolean {
                // A null item also matches, so this delegate is the fallback for missing data.
                return item == null || item.sex != 2
            }

            override fun getLayoutId(): Int {
                return R.layout.recycler_item_user_linear2
            }

            override fun convert(holder: ItemViewHolder, t: UserListEntity, position: Int) {
                bindUserDetail(holder, t, position)
            }
        })
    }

    fun setItemClickListener(listener: LikeClickListener) {
        itemClickListener = listener
    }

    override fun onViewHolderCreated(viewHolder: ItemViewHolder) {
        super.onViewHolderCreated(viewHolder)
        // Registered once per created holder rather than per bind, and the position is resolved
        // when the tap happens, so recycled rows report their current item.
        viewHolder.setOnClickListener(R.id.iv_user_like, object : BaseRecyclerAdapter.ViewClickListener(viewHolder) {
            override fun onItemClick(view: View, position: Int) {
                itemClickListener?.onLikeClick(getItem(position), view)
            }
        })
    }

    /**
     * Shares its field rules with bindUserDetail but adds the album strip and the city separator.
     */
    override fun convert(viewHolder: ItemViewHolder, item: UserListEntity, position: Int) {
        viewHolder.apply {
            setImage(R.id.iv_user_avatar, item.headimg, R.drawable.list_item_place_photo, 20)
            setText(R.id.tv_user_name, item.nickname)
            setSelected(R.id.tv_active_status, item.is_online == 1)
            setText(R.id.tv_active_status, item.active_status)
            setText(R.id.tv_user_age, item.age.toString() + "岁")
            setText(R.id.tv_user_job, item.job_name)
            setText(R.id.tv_user_height, item.height.toString() + "cm")
            setText(R.id.tv_user_city, item.city_name + " · ")
            val distance = item.distance
            // Negative distance means the user hides it; under 1000 toInt truncates, so a value
            // just under 1000 shows as 999m; 1000 and up is divided by 1000 and printed with two
            // decimals plus km.
            setText(R.id.tv_user_distance, when {
                distance < 0 -> "距离保密"
                distance < 1000 -> distance.toInt().toString() + "m"
                else -> DecimalFormat(".00").format(distance / 1000) + "km"
            })
            // The top mask shows for every user except when is_blur is 1.
            setVisible(R.id.view_top_mask, item.is_blur != 1)
            setVisible(R.id.iv_video_tag, item.has_video == 1)
            val sex = item.sex
            // VIP badge applies only to sex 1, and the two album-auth badges only to sex 2, where
            // exactly one of them is visible.
            setVisible(R.id.tv_user_vip, sex == 1 && item.is_vip == 1)
            val albumAuth = item.album_auth
            setVisible(R.id.tv_not_auth, sex == 2 && albumAuth != 1)
            setVisible(R.id.tv_real_auth, sex == 2 && albumAuth == 1)
            setSelected(R.id.iv_user_like, item.is_focus == 1)
            setVisible(R.id.iv_view_arrow, item.other_album_count > 0)
            val albums = item.album_arr
            val albumList = findView<RecyclerView>(R.id.rv_album_list)
            // A null or empty album list hides the strip instead of binding an empty adapter.
            if (albums == null || albums.isEmpty()) {
                albumList.visibility = View.GONE
            } else {
                albumList.visibility = View.VISIBLE
                // Disabled so the inner horizontal list does not take part in the outer list's
                // nested scrolling.
                albumList.isNestedScrollingEnabled = false
                // A new adapter and layout manager are built on every bind, so no album state
                // carries over when the row is recycled.
                val albumAdapter = AlbumAdapter(mContext, albums, R.layout.recycler_item_user_show_album)
                val layoutManager = LinearLayoutManager(mContext)
                layoutManager.orientation = RecyclerView.HORIZONTAL
                albumList.layoutManager = layoutManager
                albumAdapter.apply {
                    // Must be set before the adapter is attached so the first layout already has
                    // the count.
                    setOverflowCount(item.other_album_count)
                }
                albumList.adapter = albumAdapter
                albumAdapter.setOnItemClickListener(ViewClickDelegate(viewHolder))
            }
        }
    }

    /**
     * Open so subclasses can change the delegate row's binding; it has no album strip, and unlike
     * convert it also fills the year, style and album count fields.
     */
    open fun bindUserDetail(viewHolder: ItemViewHolder, item: UserListEntity, position: Int) {
        viewHolder.apply {
            setImage(R.id.iv_user_avatar, item.headimg, R.drawable.list_item_place_photo, 20)
            setText(R.id.tv_user_name, item.nickname)
            setText(R.id.tv_album_count, "" + item.album_num)
            setSelected(R.id.tv_active_status, item.is_online == 1)
            setText(R.id.tv_active_status, item.active_status)
            setText(R.id.tv_user_year, item.year)
            setText(R.id.tv_user_age, item.age.toString() + "岁")
            setText(R.id.tv_user_job, item.job_name)
            setText(R.id.tv_user_height, item.height.toString() + "cm")
            setText(R.id.tv_user_style, item.style)
            setText(R.id.tv_user_city, item.city_name)
            val distance = item.distance
            setText(R.id.tv_user_distance, when {
                distance < 0 -> "距离保密"
                distance < 1000 -> distance.toInt().toString() + "m"
                else -> DecimalFormat(".00").format(distance / 1000) + "km"
            })
            setVisible(R.id.view_top_mask, item.is_blur != 1)
            setVisible(R.id.iv_video_tag, item.has_video == 1)
            val sex = item.sex
            setVisible(R.id.tv_user_vip, sex == 1 && item.is_vip == 1)
            val albumAuth = item.album_auth
            setVisible(R.id.tv_not_auth, sex == 2 && albumAuth != 1)
            setVisible(R.id.tv_real_auth, sex == 2 && albumAuth == 1)
            // A null brand_ico becomes empty, which hides the logo view.
            val brandIco = item.brand_ico ?: ""
            setVisible(R.id.iv_brand_logo, brandIco.isNotEmpty())
            setImageUrl(R.id.iv_brand_logo, brandIco)
            setSelected(R.id.iv_user_like, item.is_focus == 1)
        }
    }

    interface LikeClickListener {
        fun onLikeClick(item: UserListEntity, v: View)
    }
}
