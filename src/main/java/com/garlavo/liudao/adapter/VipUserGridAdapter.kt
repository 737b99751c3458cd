/*
 * Shows user cards in a grid and gates parts of each card behind membership. The flags blurMode,
 * vipLimited, freeCount and locked are read at every bind, so they must be set before rows are
 * bound or rebound. A delegate registered at construction binds the grid layout through bindUser
 * while blur mode is off. The overridden convert and bindUserDetail let the parent bind first,
 * then reapply the same visibility rules.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.UserListEntity
import com.renvafen.adapter.recyclerview.base.ItemViewDelegate
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import java.text.DecimalFormat

class VipUserGridAdapter(context: Context, data: ArrayList<UserListEntity>?, layoutRes: Int) :
    UserListAdapter(context, data, layoutRes) {

    /**
     * Read by the delegate's isForViewType on every call, so toggling it changes whether that
     * delegate matches on the next bind.
     */
    @JvmField var blurMode = false
    @JvmField var vipLimited = false
    // Number of leading items that stay fully visible when vipLimited is set
    @JvmField var freeCount = 0
    /**
     * When set, hides the video and like icons and shows the lock icon on every card.
     */
    @JvmField var locked = false

    override fun convert(holder: ItemViewHolder, item: UserListEntity, position: Int) {
        super.convert(holder, item, position)
        // Example: with vipLimited true and freeCount 3, positions 0 to 2 keep city, distance and
        // like. From position 3 on, these are hidden and the VIP-only label shows.
        holder.setVisible(R.id.tv_user_city, !vipLimited || position < freeCount)
        holder.setVisible(R.id.tv_user_distance, !vipLimited || position < freeCount)
        holder.setVisible(R.id.iv_video_tag, !locked && item.has_video == 1)
        holder.setVisible(R.id.iv_lock_tag, locked)
        holder.setVisible(R.id.iv_user_like, !locked && (!vipLimited || position < freeCount))
        holder.setVisible(R.id.tv_vip_visible, vipLimited && position >= freeCount)
    }
    /**
     * Unlike convert, this path leaves the VIP-only label to the parent binding.
     */
    override fun bindUserDetail(holder: ItemViewHolder, item: UserListEntity, position: Int) {
        super.bindUserDetail(holder, item, position)
        holder.setVisible(R.id.tv_user_city, !vipLimited || position < freeCount)
        holder.setVisible(R.id.tv_user_distance, !vipLimited || position < freeCount)
        holder.setVisible(R.id.iv_video_tag, !locked && item.has_video == 1)
        holder.setVisible(R.id.iv_lock_tag, locked)
        holder.setVisible(R.id.iv_user_like, !locked && (!vipLimited || position < freeCount))
    }

    init {
        addItemViewDelegate(object : ItemViewDelegate<UserListEntity> {
            override fun getLayoutId(): Int = R.layout.recycler_item_user_grid

            // Evaluated per item, so this delegate only matches while blur mode is off.
            override fun isForViewType(item: UserListEntity?, position: Int): Boolean
                    = !isBlurMode()

            override fun convert(holder: ItemViewHolder, item: UserListEntity, position: Int) {
                bindUser(holder, item, position)
            }
        })
    }

    private fun bindUser(holder: ItemViewHolder, item: UserListEntity, position: Int) {
        holder.loadImageWithFlags(
            R.id.iv_user_avatar,
            item.headimg,
            R.drawable.list_item_place_photo,
            16,
            true,
            true,
            false,
            false
        )

        holder.setText(R.id.tv_user_name, item.nickname)
        holder.setText(R.id.tv_album_count, item.album_num.toString())
        holder.setText(R.id.tv_user_year, item.year)
        holder.setText(R.id.tv_user_height, "${item.height}cm")
        holder.setText(R.id.tv_user_job, item.job_name)
        holder.setText(R.id.tv_active_status, item.active_status)

        holder.setVisible(R.id.tv_user_city, !vipLimited || position < freeCount)
        holder.setText(R.id.tv_user_city, item.city_name)
        holder.setVisible(R.id.tv_user_distance, !vipLimited || position < freeCount)

        // Unlike the reply list, a distance of exactly 0 shows as 0m, and 1234.5 becomes 1.23km.
        val distStr = when {
            item.distance < 0 -> "距离保密"
            item.distance < 1000 -> "${item.distance.toInt()}m"
            else -> "${DecimalFormat(".00").format(item.distance / 1000)}km"
        }
        holder.setText(R.id.tv_user_distance, distStr)

        // The top mask shows on every card except those flagged as blurred.
        holder.setVisible(R.id.view_top_mask, item.is_blur != 1)
        holder.setVisible(R.id.iv_video_tag, !locked && item.has_video == 1)

        holder.setVisible(R.id.iv_vip_tag, item.sex == 1 && item.is_vip == 1)
        holder.setVisible(R.id.iv_lock_tag, locked)

        // The three auth labels apply to sex 2 only. Not-auth shows when neither head nor album is
        // authenticated, while the head and album labels are independent, so both can show.
        holder.setVisible(
            R.id.tv_not_auth,
            item.sex == 2 && item.album_auth != 1 && item.head_auth != 1
        )
        holder.setVisible(
            R.id.tv_head_auth,
            item.sex == 2 && item.head_auth == 1
        )
        holder.setVisible(
            R.id.tv_album_auth,
            item.sex == 2 && item.album_auth == 1
        )

        // A missing icon becomes empty, which hides the logo, though the empty value is still
        // passed to setImageUrl.
        val brand_ico = item.brand_ico ?: ""
        holder.setVisible(R.id.iv_brand_logo, brand_ico.isNotEmpty())
        holder.setImageUrl(R.id.iv_brand_logo, brand_ico)
        holder.setVisible(R.id.iv_user_like, !locked && (!vipLimited || position < freeCount))
        // The like icon's selected state reflects is_focus.
        holder.setSelected(R.id.iv_user_like, item.is_focus == 1)
        holder.setVisible(R.id.tv_vip_visible, vipLimited && position >= freeCount)
    }

    /**
     * These setters only store the flag, and cards change when they are next bound.
     */
    fun setBlurMode(blurMode: Boolean) {
        this.blurMode = blurMode
    }

    fun isBlurMode(): Boolean {
        return blurMode
    }

    fun setVipLimited(vipLimited: Boolean) {
        this.vipLimited = vipLimited
    }

    fun setFreeCount(freeCount: Int) {
        this.freeCount = freeCount
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    fun isVipLimited(): Boolean = vipLimited

    fun getFreeCount(): Int = freeCount

}
