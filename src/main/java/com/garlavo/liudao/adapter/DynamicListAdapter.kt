/*
 * Binds feed posts into recycler rows through three binders: delegates send type 3 posts to
 * bindTravelItem and type 4 posts to bindAlbumItem, while the bindItem override fills the general
 * post row with header badges, text, an image grid, topic tags, comments and counters. Nested
 * image and comment lists get a fresh adapter on every bind, and their clicks go to the one
 * OnDynamicItemListener given to setListener. Row-level clicks are wired in bindClickListeners and
 * look up the entity by position when tapped. The special-attribute flag and the default image
 * size are fixed when the adapter is built.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.model.entity.TopicListEntity
import com.garlavo.liudao.model.enums.AttributeEnum
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.AutoFlowLayout
import com.garlavo.liudao.widget.MoreTextView
import com.garlavo.liudao.widget.RecyclerClickHelper
import com.renvafen.adapter.recycler.BaseRecyclerAdapter
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.base.ItemViewDelegate
import com.renvafen.adapter.recycler.base.ItemViewHolder
import com.renvafen.utils.DimenUtil
import com.renvafen.utils.ScreenAdapter
import java.text.DecimalFormat
import java.util.ArrayList

class DynamicListAdapter(context: Context, list: ArrayList<DynamicListEntity>, layoutId: Int)
    : CommonRecyclerAdapter<DynamicListEntity>(context, list, layoutId) {

    /**
     * Every callback goes through ?. so taps made before setListener is called are silently
     * dropped.
     */
    private var listener: OnDynamicItemListener? = null

    /**
     * In pixels; a single image uses it both as the fallback for a zero width or height and as the
     * cap for its longer side.
     */
    private val defaultImageSize = DimenUtil.dp2px(mContext, 180f)

    /**
     * Read once from the cached user info at construction, so a later change to that attribute
     * only shows up in a new adapter.
     */
    private val isSpecialAttribute: Boolean = AttributeEnum.getEnumType(
            LocalDataCache.userInfoTable.attribute) == AttributeEnum.ATTRIBUTE_SPECIAL

    init {
        addItemViewDelegate(object : ItemViewDelegate<DynamicListEntity> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.recycler_item_dynamic_travel
            }

            override fun convert(holder: ItemViewHolder, item: DynamicListEntity, position: Int) {
                bindTravelItem(holder, item)
            }

            // A null item never matches, because null?.type is null and not 3.
            override fun isForViewType(item: DynamicListEntity?, position: Int): Boolean {
                return item?.type == 3
            }
        })
        addItemViewDelegate(object : ItemViewDelegate<DynamicListEntity> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.recycler_item_dynamic_album
            }

            override fun convert(holder: ItemViewHolder, item: DynamicListEntity, position: Int) {
                bindAlbumItem(holder, item)
            }

            // Type 4 posts go to the album-update layout; as above, a null item never matches.
            override fun isForViewType(item: DynamicListEntity?, position: Int): Boolean {
                return item?.type == 4
            }
        })
    }

    /**
     * Replaces any earlier listener; the adapter holds only one.
     */
    fun setListener(listener: OnDynamicItemListener) {
        this.listener = listener
    }

    /**
     * Each listener gets the entity from getItem(position) at click time instead of capturing one,
     * so the same listeners stay correct after the holder is rebound to another post.
     */
    override fun bindClickListeners(holder: ItemViewHolder) {
        super.bindClickListeners(holder)
        holder.setOnClickListener(R.id.iv_user_avatar, object : BaseRecyclerAdapter.HolderClickListener(holder) {
            override fun onItemClick(view: View, position: Int) {
                listener?.onStartUserHome(getItem(position) as DynamicListEntity)
            }
        })
        holder.setOnClickListener(R.id.iv_item_more, object : BaseRecyclerAdapter.HolderClickListener(holder) {
            override fun onItemClick(view: View, position: Int) {
                listener?.onMoreClick(getItem(position) as DynamicListEntity)
            }
        })
        // Uses ?. so that no listener is set when getView yields null for a layout without this
        // view; the album-update frame below is handled the same way.
        holder.getView<TextView>(R.id.tv_dynamic_location)?.setOnClickListener(object : BaseRecyclerAdapter.HolderClickListener(holder) {
            override fun onItemClick(view: View, position: Int) {
                listener?.onLocationClick(getItem(position) as DynamicListEntity)
            }
        })
        holder.setOnClickListener(R.id.tv_dynamic_like, object : BaseRecyclerAdapter.HolderClickListener(holder) {
            override fun onItemClick(view: View, position: Int) {
                listener?.onLikeClick(getItem(position) as DynamicListEntity, view)
            }
        })
        holder.setOnClickListener(R.id.tv_dynamic_comment, object : BaseRecyclerAdapter.HolderClickListener(holder) {
            override fun onItemClick(view: View, position: Int) {
                val rvDynamicComment = holder.getView<RecyclerView>(R.id.rv_dynamic_comment)
                // Anchor on the comment list when it is shown, otherwise on the clicked view
                listener?.onCommentClick(getItem(position) as DynamicListEntity,
                        if (rvDynamicComment.visibility == View.VISIBLE) rvDynamicComment else view)
            }
        })
        holder.getView<FrameLayout>(R.id.fl_update_album)?.setOnClickListener(object : BaseRecyclerAdapter.HolderClickListener(holder) {
            override fun onItemClick(view: View, position: Int) {
                // The only caller that passes isAlbum = true.
                listener?.onStartUserHome(getItem(position) as DynamicListEntity, true)
            }
        })
    }

    /**
     * Fills the general post row. Anonymous posts (anonymous == 1) hide year, job and brand and
     * show a gender-based hidden-info line instead. Texts are set whether or not their views are
     * shown, so a recycled row does not keep its previous post's values.
     */
    override fun bindItem(holder: ItemViewHolder, item: DynamicListEntity, position: Int) {
        holder.setImageUrl(R.id.iv_user_avatar, item.headImage,
                R.drawable.ic_user_avatar_default)
        holder.setText(R.id.tv_user_name, item.nickname)
        holder.setVisible(R.id.iv_vip_tag, item.is_vip == 1)
        val sex = item.sex
        val albumAuth = item.album_auth
        holder.setVisible(R.id.iv_real_auth, sex == 2 && albumAuth == 1)
        holder.setVisible(R.id.iv_self_publish, item.is_self == 1)
        holder.setVisible(R.id.iv_same_city, item.same_city == 1)
        holder.setVisible(R.id.iv_office_tag, item.is_official == 1)
        holder.setVisible(R.id.iv_top_tag, item.is_top == 1)
        val anonymous = item.anonymous
        holder.setVisible(R.id.tv_is_anonymous, anonymous == 1)
        holder.setText(R.id.tv_is_anonymous, "${sex.genderPronoun()}隐藏了自己的信息")
        holder.setImageResource(R.id.iv_user_sex, if
        (sex == 2) R.drawable.list_sex_female_dark else R.drawable.list_sex_male_dark)
        holder.setVisible(R.id.tv_user_year, anonymous != 1)
        holder.setText(R.id.tv_user_year, item.year)
        val brandName = item.brand_name ?: ""
        // Brand shows only for a non-anonymous post with a non-empty brand; a null brand_name
        // counts as empty.
        val noAnonymousAndHasMotor = anonymous != 1 && brandName.isNotEmpty()
        holder.setVisible(R.id.tv_brand_name, noAnonymousAndHasMotor)
        holder.setText(R.id.tv_brand_name, brandName)
        holder.setVisible(R.id.tv_user_job, anonymous != 1)
        // Builds the separator chain: job "X" with no brand gives " · X", and with a brand gives "
        // · X · " so that a separator comes before the brand view.
        holder.setText(R.id.tv_user_job, " · ${item.job}${
        if (brandName.isEmpty()) "" else " · "}")
        val text = item.text
        val tvContent: MoreTextView = holder.getView(R.id.tv_dynamic_content)
        // Null text is passed as "" so a recycled MoreTextView drops its previous content.
        tvContent.setVisible(text != null && text.isNotEmpty())
        tvContent.setContent(text ?: "")
        val medias = item.medias
        val rvDynamicAlbum: RecyclerView = holder.getView(R.id.rv_dynamic_album)
        // Only a non-empty media list shows the grid, and the grid gets a new AlbumListAdapter and
        // GridLayoutManager on every bind.
        if (medias != null && !medias.isEmpty()) {
            rvDynamicAlbum.visibility = View.VISIBLE
            rvDynamicAlbum.isNestedScrollingEnabled = false
            val colSize = medias.size
            // Exactly one image uses the single-image cell layout; two or more use the multi-image
            // one.
            val resId = if (colSize == 1) R.layout.recycler_item_dy_single_album
                            else R.layout.recycler_item_dy_multi_album
            val adapter = AlbumListAdapter(mContext, medias, resId)
            // Column counts match AlbumItemDecoration: 1 gives 1, 2 or 4 give 2, anything else
            // gives 3, so 5 images lay out as 3 + 2.
            val colCount = if (colSize == 1) 1 else if (colSize == 2 || (colSize == 4)) 2 else 3
            val layoutManager = GridLayoutManager(mContext, colCount)
            rvDynamicAlbum.layoutManager = layoutManager
            // The cast requires the album list's parent to be a LinearLayout; any other parent
            // throws ClassCastException here.
            val layoutParams = rvDynamicAlbum.layoutParams as LinearLayout.LayoutParams
            when (colSize) {
                1 -> {
                    // A single image larger than the default size is scaled so its longer side fits
                    val entity = medias[0]
                    // Worked example with defaultImageSize D = 540: a 1080x720 image is wider, so
                    // it becomes 540 x (720 / (1080 / 540)) = 540x360; a 600x1200 image becomes
                    // 270x540; a square 800x800 falls to the else branch and becomes 540x540; a
                    // 300x200 image keeps its size.
                    val width = if (entity.width == 0) defaultImageSize.toFloat() else entity.width.toFloat()
                    val height = if (entity.height == 0) defaultImageSize.toFloat() else entity.height.toFloat()
                    if (width > defaultImageSize || (height > defaultImageSize)) {
                        val width2 = if (width > height) defaultImageSize
                            else (width / (height / defaultImageSize)).toInt()
                        val height2 = if (width > height)
                            (height / (width / defaultImageSize)).toInt()
                            else defaultImageSize
                        layoutParams.width = width2
                        layoutParams.height = height2
                    } else {
                        layoutParams.width = width.toInt()
                        layoutParams.height = height.toInt()
                    }
                    // Reset because the same params may still hold a margin from an earlier
                    // multi-image bind of this recycled row.
                    layoutParams.rightMargin = 0
                }
                2, 4 -> {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // Two-column grids get a wider right margin than three-column ones, which
                    // narrows the area the grid fills.
                    layoutParams.rightMargin = ScreenAdapter.adaptWidth(244)
                }
                else -> {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.rightMargin = ScreenAdapter.adaptWidth(52)
                }
            }
            // The tag marks that the decoration has already been added to this recycled view
            if (rvDynamicAlbum.tag == null) {
                val itemDecoration = AlbumItemDecoration()
                // Without this guard each rebind would add another decoration, and RecyclerView
                // sums the offsets of all decorations, so the gaps would keep growing.
                rvDynamicAlbum.addItemDecoration(itemDecoration)
                rvDynamicAlbum.tag = itemDecoration
            }
            adapter.colorHex = item.color
            rvDynamicAlbum.adapter = adapter
            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Before reporting the tap, stores each image's global visible rectangle in
                    // its entity.bounds; a cell with no laid-out view keeps an all-zero Rect.
                    for (di in 0..(medias.size-1)) {
                        val entity = medias[di]
                        val rect = Rect()
                        val childView = layoutManager.findViewByPosition(di)
                        childView?.getGlobalVisibleRect(rect)
                        entity.bounds = rect
                    }
                    // position is the index of the tapped image; the full list with its bounds and
                    // the post color are passed along with it.
                    listener?.onAlbumImageClick(medias, position, item.color)
                }
            })
            // HolderClickDelegate calls performClick on the row's convert view, so taps the helper
            // catches on the grid act as a tap on the whole post.
            RecyclerClickHelper.attachClickListener(rvDynamicAlbum, HolderClickDelegate(holder))
        } else {
            rvDynamicAlbum.visibility = View.GONE
        }

        val location = item.location
        holder.setVisible(R.id.tv_dynamic_location, location != null && location.isNotEmpty())
        // The location text is set even when the view is hidden, and it may be null.
        holder.setText(R.id.tv_dynamic_location, item.location)

        val topics = item.topics
        val flTopic = holder.getView<AutoFlowLayout<TopicListEntity>>(R.id.fl_dynamic_topic)
        // Cleared first so that tags from a recycled row's previous post never linger, including
        // when this post has no topics.
        flTopic.removeAllViews()
        if (topics != null && topics.isNotEmpty()) {
            flTopic.visibility = View.VISIBLE
            flTopic.adapter = TopicTagAdapter(mContext, topics, R.layout.list_item_dynamic_topic)
            flTopic.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
                override fun onItemClick(position: Int, view: View) {
                    // topics is captured from this bind, and a new listener is set on every bind,
                    // so the index always refers to the current post.
                    val topic = topics[position]
                    listener?.onTopicClick(topic)
                }
            })
        } else {
            flTopic.visibility = View.GONE
        }

        val comments = item.comments
        val rvDynamicComment: RecyclerView = holder.getView(R.id.rv_dynamic_comment)
        if (comments != null && !comments.isEmpty()) {
            rvDynamicComment.visibility = View.VISIBLE
            rvDynamicComment.isNestedScrollingEnabled = false
            // The comment list gets a fresh adapter on each bind; reply clicks pass the comment
            // list as the anchor view.
            val adapter = CommentReplyAdapter3(mContext, comments, R.layout.recycler_item_dynamic_comment)
            rvDynamicComment.layoutManager = LinearLayoutManager(mContext)
            rvDynamicComment.adapter = adapter
            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Cast to a nullable type, so a null item reaches onCommentReplyClick as null.
                    val reply = adapter.getItem(position) as CommentReplyEntity?
                    listener?.onCommentReplyClick(item, reply, rvDynamicComment)
                }
            })
            adapter.setListener(object : CommentReplyAdapter3.OnUserClickListener {
                override fun onUserClick(name: String?) {
                    listener?.onCommentNameClick(name)
                }
            })
        } else {
            rvDynamicComment.visibility = View.GONE
        }
        holder.setSelected(R.id.tv_dynamic_like, item.is_praise == 1)
        // The count is concatenated to "" to make it a String; is_praise drives the selected look.
        holder.setText(R.id.tv_dynamic_like, "" + item.praise_num)
        // A post with private_comment == 1 shows a fixed label instead of the count.
        holder.setText(R.id.tv_dynamic_comment, if
        (item.private_comment == 1) "评论" else "" + item.comment_num)
        // There is no else branch because the flag stays constant for the adapter's lifetime, so
        // all rows make the same icon choice.
        if (isSpecialAttribute) {
            holder.setCompoundDrawables(R.id.tv_dynamic_comment,
                    R.drawable.list_comment_dark2, 0, 0, 0)
        }

        // The private-comment label is hidden on every bind, whatever the post.
        holder.setVisible(R.id.tv_private_comment, false)

        val cityStr = item.city
        holder.setText(R.id.tv_user_city, if
        (cityStr != null && cityStr.isNotEmpty()) "${item.city} · " else "")
        val distance = item.distance
        // Examples: -1 gives "距离保密 · ", 0.0 gives "", 850.7 gives "850m · " (truncated), and 12500
        // gives "12.50km · ". DecimalFormat uses the default locale's decimal separator.
        val distanceStr = when {
            distance < 0 -> "距离保密 · "
            distance == 0.0 -> ""
            distance < 1000 -> "${distance.toInt()}m · "
            else -> "${(DecimalFormat(".00").format(distance/1000))}km · "
        }
        holder.setText(R.id.tv_user_distance, distanceStr)
        holder.setText(R.id.tv_publish_time, item.time_desc)
    }

    /**
     * Binds type 3 travel rows with the same header and counters as bindItem, but without
     * anonymity handling, so the visibility of year and job is never changed here. Origin and
     * destination city names take the place of images, topics and location.
     */
    private fun bindTravelItem(holder: ItemViewHolder, entity: DynamicListEntity) {
        holder.setImageUrl(R.id.iv_user_avatar, entity.headImage,
                R.drawable.ic_user_avatar_default)
        holder.setText(R.id.tv_user_name, entity.nickname)
        holder.setVisible(R.id.iv_vip_tag, entity.is_vip == 1)
        val sex = entity.sex
        val albumAuth = entity.album_auth
        holder.setVisible(R.id.iv_real_auth, sex == 2 &&
                albumAuth == 1)
        holder.setVisible(R.id.iv_self_publish, entity.is_self == 1)
        holder.setVisible(R.id.iv_same_city, entity.same_city == 1)
        holder.setVisible(R.id.iv_top_tag, entity.is_top == 1)
        holder.setVisible(R.id.iv_office_tag, entity.is_official == 1)
        holder.setImageResource(R.id.iv_user_sex, if
        (sex == 2) R.drawable.list_sex_female_dark else R.drawable.list_sex_male_dark)
        holder.setText(R.id.tv_user_year, entity.year)
        val brandName = entity.brand_name ?: ""
        holder.setVisible(R.id.tv_brand_name, brandName.isNotEmpty())
        holder.setText(R.id.tv_brand_name, brandName)
        holder.setText(R.id.tv_user_job, " · ${entity.job}${
        if (brandName.isEmpty()) "" else " · "}")
        val text = entity.text
        holder.setVisible(R.id.tv_dynamic_content, text != null && (text.isNotEmpty()))
        holder.setText(R.id.tv_dynamic_content, entity.text)

        val fromCity = entity.origin_city
        // A null origin or destination passes null to setText.
        holder.setText(R.id.tv_from_city, fromCity?.name)
        val toCity = entity.destination_city
        holder.setText(R.id.tv_to_city, toCity?.name)

        val comments = entity.comments
        val rvDynamicComment: RecyclerView = holder.getView(R.id.rv_dynamic_comment)
        // This comment block repeats bindItem's and wires replies and name taps to the same
        // listener methods.
        if (comments != null && !comments.isEmpty()) {
            rvDynamicComment.visibility = View.VISIBLE
            rvDynamicComment.isNestedScrollingEnabled = false
            val adapter = CommentReplyAdapter3(mContext, comments, R.layout.recycler_item_dynamic_comment)
            rvDynamicComment.layoutManager = LinearLayoutManager(mContext)
            rvDynamicComment.adapter = adapter
            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val reply = adapter.getItem(position) as CommentReplyEntity?
                    listener?.onCommentReplyClick(entity, reply, rvDynamicComment)
                }
            })
            adapter.setListener(object : CommentReplyAdapter3.OnUserClickListener {
                override fun onUserClick(name: String?) {
                    listener?.onCommentNameClick(name)
                }
            })
        } else {
            rvDynamicComment.visibility = View.GONE
        }
        holder.setSelected(R.id.tv_dynamic_like, entity.is_praise == 1)
        holder.setText(R.id.tv_dynamic_like, "" + entity.praise_num)
        holder.setText(R.id.tv_dynamic_comment, if
        (entity.private_comment == 1) "评论" else "" + entity.comment_num)
        if (isSpecialAttribute) {
            holder.setCompoundDrawables(R.id.tv_dynamic_comment, R.drawable.list_comment_dark2, 0, 0, 0)
        }
        val distance = entity.distance
        // Uses the same thresholds as bindItem, but the separator is appended afterwards and only
        // to a non-empty value, so the final text is the same.
        val distanceStr = when {
            distance < 0 -> "距离保密"
            distance == 0.0 -> ""
            distance < 1000 -> "${distance.toInt()}m"
            else -> "${(DecimalFormat(".00").format(distance/1000))}km"
        }
        holder.setText(R.id.tv_user_distance, if
        (distanceStr.isEmpty()) "" else "$distanceStr · ")
        holder.setText(R.id.tv_publish_time, entity.time_desc)
    }

    /**
     * Binds type 4 album-update rows. album_text goes in the content view and text goes in
     * tv_album_text. Images show in a horizontal strip through AlbumListAdapter2, with no
     * decoration and no image click handling; taps on the row's update frame are wired in
     * bindClickListeners.
     */
    private fun bindAlbumItem(holder: ItemViewHolder, entity: DynamicListEntity) {
        holder.setImageUrl(R.id.iv_user_avatar, entity.headImage,
                R.drawable.ic_user_avatar_default)
        holder.setText(R.id.tv_user_name, entity.nickname)
        holder.setVisible(R.id.iv_vip_tag, entity.is_vip == 1)
        val sex = entity.sex
        val albumAuth = entity.album_auth
        holder.setVisible(R.id.iv_real_auth, sex == 2 &&
                albumAuth == 1)
        holder.setVisible(R.id.iv_self_publish, entity.is_self == 1)
        holder.setVisible(R.id.iv_same_city, entity.same_city == 1)
        holder.setVisible(R.id.iv_office_tag, entity.is_official == 1)
        holder.setVisible(R.id.iv_top_tag, entity.is_top == 1)
        holder.setImageResource(R.id.iv_user_sex, if
        (sex == 2) R.drawable.list_sex_female_dark else R.drawable.list_sex_male_dark)
        holder.setText(R.id.tv_user_year, entity.year)
        val brandName = entity.brand_name ?: ""
        holder.setVisible(R.id.tv_brand_name, brandName.isNotEmpty())
        holder.setText(R.id.tv_brand_name, brandName)
        holder.setText(R.id.tv_user_job, " · ${entity.job}${
        if (brandName.isEmpty()) "" else " · "}")
        val albumText = entity.album_text
        holder.setVisible(R.id.tv_dynamic_content, albumText != null &&
                (albumText.isNotEmpty()))
        holder.setText(R.id.tv_dynamic_content, entity.album_text)
        holder.setText(R.id.tv_album_text, entity.text)
        val medias = entity.medias
        val rvDynamicAlbum: RecyclerView = holder.getView(R.id.rv_dynamic_album)
        if (medias != null && !medias.isEmpty()) {
            rvDynamicAlbum.visibility = View.VISIBLE
            rvDynamicAlbum.isNestedScrollingEnabled = false
            val adapter = AlbumListAdapter2(mContext, medias, R.layout.recycler_item_dy_update_album)
            // Horizontal, so the album images scroll sideways in a single row.
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rvDynamicAlbum.layoutManager = layoutManager
            rvDynamicAlbum.adapter = adapter
        } else {
            rvDynamicAlbum.visibility = View.GONE
        }

        val comments = entity.comments
        val rvDynamicComment: RecyclerView = holder.getView(R.id.rv_dynamic_comment)
        if (comments != null && !comments.isEmpty()) {
            rvDynamicComment.visibility = View.VISIBLE
            rvDynamicComment.isNestedScrollingEnabled = false
            val adapter = CommentReplyAdapter3(mContext, comments, R.layout.recycler_item_dynamic_comment)
            rvDynamicComment.layoutManager = LinearLayoutManager(mContext)
            rvDynamicComment.adapter = adapter
            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val reply = adapter.getItem(position) as CommentReplyEntity?
                    listener?.onCommentReplyClick(entity, reply, rvDynamicComment)
                }
            })
            adapter.setListener(object : CommentReplyAdapter3.OnUserClickListener {
                override fun onUserClick(name: String?) {
                    listener?.onCommentNameClick(name)
                }
            })
        } else {
            rvDynamicComment.visibility = View.GONE
        }
        holder.setSelected(R.id.tv_dynamic_like, entity.is_praise == 1)
        holder.setText(R.id.tv_dynamic_like, "" + entity.praise_num)
        holder.setText(R.id.tv_dynamic_comment, if
        (entity.private_comment == 1) "评论" else "" + entity.comment_num)
        if (isSpecialAttribute) {
            holder.setCompoundDrawables(R.id.tv_dynamic_comment, R.drawable.list_comment_dark2, 0, 0, 0)
        }
        val city = entity.city
        holder.setText(R.id.tv_user_city, if
        (city != null && (city.isNotEmpty())) "${entity.city} · " else "")
        // The distance formatting matches bindTravelItem, with the separator added only after a
        // non-empty value.
        val distance = entity.distance
        val distanceStr = when {
            distance < 0 -> "距离保密"
            distance == 0.0 -> ""
            distance < 1000 -> "${distance.toInt()}m"
            else -> "${(DecimalFormat(".00").format(distance/1000))}km"
        }
        holder.setText(R.id.tv_user_distance, if
        (distanceStr.isEmpty()) "" else "$distanceStr · ")
        holder.setText(R.id.tv_publish_time, entity.time_desc)
    }

    /**
     * Callbacks for every row and nested-list interaction; the adapter invokes each one through
     * its single nullable listener.
     */
    interface OnDynamicItemListener {
        fun onMoreClick(entity: DynamicListEntity)
        fun onLikeClick(entity: DynamicListEntity, view: View)
        fun onCommentReplyClick(entity: DynamicListEntity, reply: CommentReplyEntity?,
                                showView: View)
        /**
         * isAlbum defaults to false and is true only for a tap on the album-update frame.
         */
        fun onStartUserHome(entity: DynamicListEntity, isAlbum: Boolean = false)
        fun onTopicClick(entity: TopicListEntity)
        fun onCommentNameClick(name: String?)
        /**
         * Each AlbumListEntity's bounds is filled just before this call, and index is the tapped
         * image.
         */
        fun onAlbumImageClick(medias: ArrayList<AlbumListEntity>?, index: Int, color: String?)
        fun onLocationClick(entity: DynamicListEntity)
        /**
         * showView is the comment list when that list is visible, otherwise the tapped comment
         * counter.
         */
        fun onCommentClick(entity: DynamicListEntity, showView: View)
    }
}
