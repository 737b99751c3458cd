/*
 * Shows one bubble post in detail: the author header, a content block that is either a media grid,
 * a travel route or an album-update strip, and below it a paged list of comments and replies.
 * initView(savedInstanceState) injects the router arguments, passes bubbleId to the view model and
 * wires the clicks. initData calls refreshData. The LiveData observers set up in initView() feed
 * results back in: the post goes through bindDynamic, the comment count and sort toggle update,
 * and errors show as toasts. onRefreshed builds the comment adapter chain on its first call and
 * only notifies it afterwards. User actions (like, comment, reply, sort, delete, report) go
 * through onClick or adapter listeners into view-model calls, and dynamicEntity is the state they
 * all read.
 */
package com.garlavo.liudao.ui.dynamic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Rect
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.adapter.CommentReplyAdapter
import com.garlavo.liudao.adapter.AlbumListAdapter
import com.garlavo.liudao.adapter.AlbumListAdapter2
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.AlbumChangeEvent
import com.garlavo.liudao.event.CommentReplyEvent
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.router.TopFragmentRouter
import com.garlavo.liudao.guard.CommentInterceptor
import com.garlavo.liudao.guard.HomePageAccessInterceptor
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.widget.FlingAppBarLayout
import com.garlavo.liudao.widget.CommentReplyDialog
import com.garlavo.liudao.widget.ActionSheetDialog
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.adapter.recyclerview.wrapper.HeaderFooterAdapter
import com.renvafen.router.RouteCallback2
import com.renvafen.router.Router
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.utils.DimenUtil
import com.renvafen.utils.ScreenAdapter
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.ArrowPopup
import com.renvafen.widget.AlertDialog
import com.meituan.robust.ChangeQuickRedirect
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import android.arch.lifecycle.Observer
import android.graphics.Color
import com.renvafen.router.annotation.ParamField
import com.renvafen.router.annotation.Route
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_dynamic_detail.*
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.router.ParamBinder

/**
 * 冒泡详情
 */
@Route(path = "liudao://dynamic/detail")
@PageName("冒泡详情")
class DynamicDetailFragment : BaseListFragment<DynamicDetailViewModel, CommentReplyAdapter>(),
        View.OnClickListener {

    /**
     * Post id. Param.bindParam fills it from the "dynamic_id" argument when Router.inject runs in
     * initView(savedInstanceState). It becomes viewModel.dynamicId and is the id used for liking,
     * top-level comments and reports.
     */
    @JvmField
    var bubbleId: String? = null

    /**
     * Built on the first tap of the sort toggle, then reused with its listeners for every later
     * tap.
     */
    private var commentPopup: ArrowPopup? = null
    /**
     * The last post from dynamicLiveData that had a non-null bubble_id. It stays null until then,
     * so every handler reads it with safe calls, and before the post arrives all its flags count
     * as unset.
     */
    private var dynamicEntity: DynamicListEntity? = null

    /**
     * Writes every header, content and footer view from one entity. Integer flags mean "set" only
     * when equal to 1. It runs on each dynamicLiveData change, so every badge and container has
     * its visibility set both ways rather than relying on layout defaults.
     */
    private fun bindDynamic(entity: DynamicListEntity) {
        //头像
        UiUtils.loadImageWithRoundTransform(context,
                findCachedView(R.id.iv_user_avatar) as ImageView,
                entity.headImage, R.drawable.ic_user_avatar_default)
        //昵称
        (findCachedView(R.id.tv_user_name) as TextView).text = entity.nickname
        //是否是vip
        val isVip = entity.is_vip
        val ivVipTag = findCachedView(R.id.iv_vip_tag) as ImageView
        setVisible(ivVipTag, isVip == 1)
        //性别
        val sex = entity.sex
        //相册认证
        val isAuth = entity.album_auth
        // The real-person badge needs both sex 2 and album_auth 1. For example, sex 1 with
        // album_auth 1 still hides it.
        val isAuthFemale = sex == 2 && isAuth == 1
        //真人认证
        setVisible(findCachedView(R.id.iv_real_auth) as ImageView, isAuthFemale)
        //自己的冒泡
        val isSelfDynamic = entity.is_self
        setVisible(findCachedView(R.id.iv_self_publish) as ImageView, isSelfDynamic == 1)
        //同城
        val sameCity = entity.same_city
        setVisible(findCachedView(R.id.iv_same_city) as ImageView, sameCity == 1)
        //官方
        val isOfficialTag = entity.is_official
        setVisible(findCachedView(R.id.iv_office_tag) as ImageView, isOfficialTag == 1)
        //置顶
        val isTop = entity.is_top
        setVisible(findCachedView(R.id.iv_top_tag) as ImageView, isTop == 1)
        //匿名标签
        val anonymous = entity.anonymous
        // An anonymous post shows the "hidden" label and hides age, brand and job. The label text
        // is always filled with the pronoun for the post's sex, even when it is hidden.
        val isAnonymous = anonymous == 1
        setVisible(findCachedView(R.id.tv_is_anonymous) as TextView, isAnonymous)
        (findCachedView(R.id.tv_is_anonymous) as TextView).text = String.format(
                "%1\$s隐藏了自己的信息",
                genderPronoun(sex))
        //性别
        (findCachedView(R.id.iv_user_sex) as ImageView)
                .setImageResource(if (sex == 2)
                    R.drawable.list_sex_female_dark else R.drawable.list_sex_male_dark)
        //年龄
        setVisible(findCachedView(R.id.tv_user_year) as TextView, !isAnonymous)
        (findCachedView(R.id.tv_user_year) as TextView).text = entity.year
        //品牌
        var brandName: String? = entity.brand_name
        // A null brand becomes empty, so the length check below and the separator in the job text
        // treat it as missing.
        if (null == brandName) {
            brandName = ""
        }
        // Brand shows only for a non-anonymous post with a non-empty brand. The job line that
        // follows appends " · " only when a brand exists: job "teacher" with a brand gives "·
        // teacher · ", and without one gives "· teacher".
        setVisible(findCachedView(R.id.tv_brand_name) as TextView, (!isAnonymous && brandName.length > 0))
        (findCachedView(R.id.tv_brand_name) as TextView).text = brandName
        //职业
        setVisible(findCachedView(R.id.tv_user_job) as TextView, !isAnonymous)
        (findCachedView(R.id.tv_user_job) as TextView).text = String.format(
                "· %1\$s%2\$s",
                entity.job,
                if (brandName.isEmpty()) "" else " · ")
        //内容
        var text = if (entity.type == 4) entity.album_text else entity.text
        // Album-update posts (type 4) take their body from album_text, other types from text. Null
        // becomes empty, and the content view is hidden when the result is empty.
        if (null == text) {
            text = ""
        }
        val hasText = text.isNotEmpty()
        setVisible(findCachedView(R.id.tv_dynamic_content) as TextView, hasText)
        (findCachedView(R.id.tv_dynamic_content) as TextView).text = text
        // The branches sit inside run so that they can stop early with return@run. The distance,
        // time and like-state code after the block still runs for every post.
        run {
            // Type 3 is travel, type 4 is an album update, and anything else is a media post. Each
            // branch hides the other two content containers.
            when (entity.type) {
                // Travel shows only the origin and destination city names. A missing city leaves
                // its text null.
                3 -> {//旅游
                    setVisible(findCachedView(R.id.rv_dynamic_album) as RecyclerView, false)
                    setVisible(findCachedView(R.id.rl_dynamic_travel) as RelativeLayout, true)
                    setVisible(findCachedView(R.id.fl_update_album) as FrameLayout, false)
                    (findCachedView(R.id.tv_from_city) as TextView).text = entity.origin_city?.name
                    (findCachedView(R.id.tv_to_city) as TextView).text = entity.destination_city?.name
                }
                // Here the top content view already holds album_text, and tv_album_text gets the
                // post's text.
                4 -> {//相册更新
                    setVisible(findCachedView(R.id.rv_dynamic_album) as RecyclerView, false)
                    setVisible(findCachedView(R.id.rl_dynamic_travel) as RelativeLayout, false)
                    setVisible(findCachedView(R.id.fl_update_album) as FrameLayout, true)
                    val updateAlbumList = findCachedView(R.id.rv_update_album) as RecyclerView
                    // With nested scrolling off, this horizontal strip does not pass its scrolls
                    // up to the enclosing scrolling parent.
                    updateAlbumList.isNestedScrollingEnabled = false
                    (findCachedView(R.id.tv_album_text) as TextView).text = entity.text
                    val list: ArrayList<AlbumListEntity>? = entity.medias
                    // With no media the branch stops before setting a layout manager or adapter,
                    // so the strip keeps whatever it had before.
                    if (list == null || list.isEmpty()) {
                        return@run
                    }
                    // Album updates use a one-row horizontal strip regardless of how many items
                    // there are.
                    val adapter = AlbumListAdapter2(context, list,
                            R.layout.recycler_item_dy_update_album)
                    val manager = LinearLayoutManager(context)
                    manager.orientation = LinearLayoutManager.HORIZONTAL
                    (findCachedView(R.id.rv_update_album) as RecyclerView).layoutManager = manager
                    (findCachedView(R.id.rv_update_album) as RecyclerView).adapter = adapter
                }
                else -> {
                    // Media posts show the grid whenever medias is non-null, even when it is
                    // empty. An empty list then returns below without an adapter.
                    val list: ArrayList<AlbumListEntity>? = entity.medias
                    setVisible(findCachedView(R.id.rv_dynamic_album) as RecyclerView, list != null)
                    setVisible(findCachedView(R.id.rl_dynamic_travel) as RelativeLayout, false)
                    setVisible(findCachedView(R.id.fl_update_album) as FrameLayout, false)
                    val dynamicAlbumList = findCachedView(R.id.rv_dynamic_album) as RecyclerView
                    dynamicAlbumList.isNestedScrollingEnabled = false
                    if (list == null || list.isEmpty()) {
                        return@run
                    }
                    val size = list.size
                    // One image uses the single-item layout; any other count uses the multi-item
                    // layout.
                    val adapter = AlbumListAdapter(
                            context,
                            list,
                            when (size) {
                                1 -> R.layout.recycler_item_dy_single_album
                                else -> R.layout.recycler_item_dy_multi_album2
                            })
                    // Column count by item count: 1 gives 1, 2 or 4 give 2 (four images make a 2x2
                    // block), and 3, 5 or more give 3.
                    val manager = GridLayoutManager(
                            context,
                            when (size) {
                                1 -> 1
                                2, 4 -> 2
                                else -> 3
                            })
                    val dyalbum = findCachedView(R.id.rv_dynamic_album) as RecyclerView
                    dyalbum.layoutManager = manager
                    // The cast requires the grid's parent to be a LinearLayout; its size and
                    // margin are set per count below.
                    val params = dyalbum.layoutParams as LinearLayout.LayoutParams
                    when (size) {
                        1 -> {
                            // screenWidth is really a 180dp square bound, not the screen width. A
                            // width or height of 0 is treated as exactly that bound.
                            val screenWidth = DimenUtil.dp2px(context, 180f).toInt()
                            val albumEntity = list[0]
                            val width: Float = if (albumEntity.width == 0)
                                screenWidth.toFloat()
                            else
                                albumEntity.width.toFloat()
                            val height: Float = if (albumEntity.height == 0)
                                screenWidth.toFloat()
                            else
                                albumEntity.height.toFloat()
                            // When either side exceeds the bound, the longer side is set to the
                            // bound and the other is scaled. With a bound of 540px, 1080x720
                            // becomes 540x360, and 400x1200 becomes 180x540. A square over the
                            // bound falls to the second case and becomes bound x bound. Smaller
                            // images, such as 300x200, keep their own size.
                            if (width > screenWidth || height > screenWidth) {

                                params.width = if (width > height) screenWidth else
                                    (width / (height / screenWidth)).toInt()
                                params.height = if (width > height) (height / (width / screenWidth)).toInt() else
                                    screenWidth
                            } else {
                                params.width = width.toInt()
                                params.height = height.toInt()
                            }
                        }
                        // Two or four images span the parent's width minus a right margin of 230
                        // adapted units, so that the two columns stay narrow.
                        2, 4 -> {
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            params.rightMargin = ScreenAdapter.adaptWidth(230)
                        }
                        else -> {
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            params.rightMargin = ScreenAdapter.adaptWidth(30)
                        }
                    }
                    // bindDynamic can run many times on the same view. Adding the decoration only
                    // when none exists stops the offsets from stacking.
                    if ((findCachedView(R.id.rv_dynamic_album) as RecyclerView).itemDecorationCount == 0) {
                        (findCachedView(R.id.rv_dynamic_album) as RecyclerView).addItemDecoration(CommentSpacingDecoration())
                    }
                    // The post's color goes to the adapter and also to the viewer as mask_color.
                    adapter.colorHex = entity.color
                    (findCachedView(R.id.rv_dynamic_album) as RecyclerView).adapter = adapter
                    // Before opening the viewer, each item's on-screen rectangle is stored in its
                    // bounds. Items with no laid-out view get an empty Rect, because
                    // findViewByPosition returns null. The loop's entity is scoped to the loop, so
                    // mask_color below reads the post entity.
                    adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                        override fun onItemClick(itemView: View?, position: Int) {
                            val albumList = findCachedView(R.id.rv_dynamic_album) as RecyclerView
                            val manager = albumList.layoutManager ?: return
                            for (i in 0 until list.size) {
                                val entity = list[i]
                                val thumbRect = Rect()
                                manager.findViewByPosition(i)?.getGlobalVisibleRect(thumbRect)
                                entity.bounds = thumbRect
                            }
                            // Opens the album viewer with album_type 5, the tapped position and
                            // the full media list. TopFragmentRouter receives the top fragment as
                            // its target.
                            Router.getInstance().buildBundleRequest("liudao://album/view")
                                    .withInt("album_type", 5)
                                    .withInt("album_position", position)
                                    .withParcelableArrayList("album_list", list)
                                    .withString("mask_color", entity.color)
                                    .setCallback(TopFragmentRouter(getTopFragment()))
                                    .navigate()
                        }
                    })
                }
            }
        }
        //距离
        val distance = entity.distance
        (findCachedView(R.id.tv_user_distance) as TextView).text = when {
            // Distance label: negative means the distance is hidden, exactly 0 shows nothing, and
            // under 1000 shows whole metres (356.7 gives "356m · "). Larger values show kilometres
            // with two decimals (12340 gives "12.34km · "). The ".00" pattern has no integer digit
            // minimum, but values here are at least 1 km.
            distance < 0 -> "距离保密 · "
            distance == 0.0 -> ""
            distance < 1000 -> distance.toInt().toString() + "m · "
            else -> DecimalFormat(".00").format(distance / 1000) + "km · "
        }
        //发布时间
        (findCachedView(R.id.tv_publish_time) as TextView).text = entity.time_desc
        //是否已赞
        val isPraise = entity.is_praise
        (findCachedView(R.id.tv_dynamic_like) as TextView).isSelected = isPraise == 1
    }

    /**
     * The first call inflates the popup and binds both options. Each option dismisses the popup,
     * moves the selection highlight, relabels the toggle, sets viewModel.sort and reloads. Later
     * calls only show the existing popup again.
     */
    private fun showCommentChoice(anchor: View) {
        if (commentPopup == null) {
            val view = UiUtils.inflateView(context, R.layout.dialog_comment_choice)
            commentPopup = ArrowPopup(context)
                    .setContentView(view)
                    .setUpArrowImage(R.drawable.ic_popup_arrow_up)
                    .setAnimationMode(2)
                    .setPreferredDirection(1)
                    .setEdgeMargin(ScreenAdapter.adaptWidth(20))
            // The !! requires both options to exist in dialog_comment_choice; otherwise this
            // throws on first use.
            val oldComment = view.findViewById<TextView>(R.id.tv_old_comment)!!
            val newComment = view.findViewById<TextView>(R.id.tv_new_comment)!!
            // "Old first" starts selected, which assumes the view model's initial sort is
            // oldest-first.
            oldComment.isSelected = true
            oldComment.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val c = commentPopup
                    c?.dismiss()
                    oldComment.isSelected = true
                    newComment.isSelected = false
                    (findCachedView(R.id.tv_comment_choice) as TextView).text = "先看旧评论"
                    // The sort choice: 1 means oldest first and 2 means newest first. refreshData
                    // reloads using that value.
                    viewModel.sort = 1
                    refreshData()
                }
            })
            newComment.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val c = commentPopup
                    c?.dismiss()
                    oldComment.isSelected = false
                    newComment.isSelected = true
                    (findCachedView(R.id.tv_comment_choice) as TextView).text = "先看新评论"
                    viewModel.sort = 2
                    refreshData()
                }
            })
        }
        // The popup is anchored to the tapped toggle within rootView, and its alpha is reapplied
        // on every show.
        commentPopup?.show(rootView, anchor)
        commentPopup?.setAlpha(0.5f)
    }

    /**
     * Routes taps from the views registered in initView(savedInstanceState) by view id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Avatar taps open the author's home page. HomePageAccessInterceptor gets the post's
            // sex, self, anonymous and official flags, all null before the post loads, and the
            // navigation passes through it.
            R.id.iv_user_avatar -> Router.getInstance().buildBundleRequest("liudao://user/home")
                    .withString("user_id", dynamicEntity?.user_id)
                    .setInterceptor(HomePageAccessInterceptor(context,
                            dynamicEntity?.sex,
                            dynamicEntity?.is_self,
                            dynamicEntity?.anonymous,
                            dynamicEntity?.is_official))
                    .setCallback(FragmentRouter(this))
                    .navigate()
            // Liking happens only once per screen: an already-liked post returns at once.
            // Otherwise a Lottie animation is placed over the like icon in the activity's root
            // layout, the like request is sent, and the post is marked liked locally without
            // waiting for the result.
            R.id.tv_dynamic_like -> {
                val praise = dynamicEntity
                if (praise?.is_praise == 1) return
                val array = v.getScreenLocation()
                val likeView = findCachedView(R.id.tv_dynamic_like) as TextView
                val drawable = likeView.compoundDrawables[0]
                val width = drawable.intrinsicWidth
                // The animation box is the icon's width by 1.25 times its height, centred
                // vertically on the tapped view. A 48x48 icon on a 100px-tall view gives a 48x60
                // box with y offset (100-60)/2 = 20.
                val height = (drawable.intrinsicHeight * 1.25f).toInt()
                val anim = LottieAnimationView(context)
                anim.layoutParams = ViewGroup.LayoutParams(width, height)
                anim.x = array[0].toFloat() + v.paddingLeft
                anim.y = array[1].toFloat() + (v.height - height) / 2
                anim.setAnimation("like_anim.json")
                anim.imageAssetsFolder = "like_anim"
                anim.playAnimation()
                // The listener removes the animation view from the root layout when it finishes,
                // so repeated likes do not leave views behind.
                anim.addAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        val activity = mActivity
                        activity.rootLayout.removeView(anim)
                    }
                })
                val activity = mActivity
                activity.rootLayout.addView(anim)
                //点赞动态
                viewModel.likeDynamic(bubbleId)
                // Setting the flag at once makes a second tap return early at the is_praise check,
                // even before the server has replied.
                dynamicEntity?.is_praise = 1
                (findCachedView(R.id.tv_dynamic_like) as TextView).isSelected = true
            }
            // Forwarding opens a share sheet built from the current post, which is null before it
            // loads.
            R.id.tv_dynamic_forward -> {
                //转发
                ActionSheetDialog(context)
                        .initViews()
                        .setDynamicEntity(dynamicEntity)
                        .show()
            }
            // A viewer who is not the author may only comment on posts by the other sex, unless
            // the viewer or the post is official. For example, viewer sex2 1 on a post with sex 1,
            // neither official, gives a toast and no dialog. The check is skipped while
            // dynamicEntity is null.
            R.id.tv_dynamic_comment -> {
                val isDynamicAuthor = dynamicEntity?.is_self == 1
                val isOfficial = LocalDataCache.userInfoEntity?.is_official == 1 ||
                        dynamicEntity?.is_official == 1
                if (!isDynamicAuthor) {
                    val viewerSex = LocalDataCache.sex2
                    val authorSex = dynamicEntity?.sex
                    if (null != dynamicEntity && viewerSex == authorSex && !isOfficial) {
                        UiUtils.showToast(context, "只能评论异性动态哦~")
                        return
                    }
                }
                // On a private post (private_comment 1), a non-author's comment starts private and
                // the private switch is disabled. The author instead gets the private-message-only
                // mode. The hint also differs for the author.
                CommentReplyDialog(context)
                        .buildDialog()
                        .setTargetSex(dynamicEntity?.sex)
                        .setPrivateChecked(!isDynamicAuthor &&
                                dynamicEntity?.private_comment == 1)
                        .setPrivateEnabled(dynamicEntity?.private_comment != 1)
                        .setPrivateMessageOnly(isDynamicAuthor && dynamicEntity?.private_comment == 1)
                        .setHint(if (isDynamicAuthor) "在自己的冒泡下留言，他人可见" else "发布私密评论")
                        .setReplyListener(object : CommentReplyDialog.OnReplyListener {
                            override fun onReply(content: String, privacyType: Int?, privacyMessage: Int?) {
                                // The comment is sent only from the interceptor's callback, after
                                // the soft keyboard is hidden. A top-level comment carries
                                // bubbleId, while replies below pass commentId instead.
                                CommentInterceptor(context)
                                        .setCallback(object : RouteCallback2 {
                                            override fun onCallback() {
                                                mActivity.hideSoftInput()
                                                viewModel.sendComment(bubbleId = bubbleId,
                                                        content = content, privacyType = privacyType, privacyMessage = privacyMessage)
                                            }
                                        })
                            }
                        })
                        .show()
            }
            // Tapping the album-update block opens the author's home page with scroll_down set. It
            // goes through the same access interceptor as the avatar.
            R.id.fl_update_album -> Router.getInstance().buildBundleRequest("liudao://user/home")
                    .withString("user_id", dynamicEntity?.user_id)
                    .withBoolean("scroll_down", true)
                    .setInterceptor(HomePageAccessInterceptor(context,
                            dynamicEntity?.sex,
                            dynamicEntity?.is_self,
                            dynamicEntity?.anonymous,
                            dynamicEntity?.is_official))
                    .setCallback(FragmentRouter(this))
                    .navigate()
            R.id.tv_comment_choice -> showCommentChoice(v)
        }
    }

    /**
     * Cache from view id to view, created on first lookup. A cached null is looked up again on the
     * next call, so views that appear later are still found.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun findCachedView(@IdRes id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (null == view) {
            // Before the fragment has a view this returns null without caching anything.
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Called from onDestroyView, because the cached views belong to the destroyed hierarchy and
     * would otherwise be returned for the next one.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_detail
    }

    /**
     * Loads the post and the first comments once the base class has set up its data.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        refreshData()
    }

    /**
     * Router.inject has to run before viewModel.dynamicId is assigned, because inject is what
     * fills bubbleId from the arguments.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        (findCachedView(R.id.title_bar) as AppTitleBar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        // Tall screens get a different background for the loading cover, which stays until a valid
        // post arrives.
        if (ScreenUtils.isTallScreen(context)) {
            val loadingBg = findCachedView(R.id.view_loading_bg)
            loadingBg!!.setBackgroundResource(R.drawable.bg_dynamic_detail_loading2)
        }
        Router.getInstance().inject(this)
        viewModel.dynamicId = bubbleId
        //标题栏
        (findCachedView(R.id.title_bar) as AppTitleBar).setRightImage3ClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val actionSheet = ActionSheet(context).build()
                if (dynamicEntity?.is_self == 1) {
                    // Deleting asks for confirmation first, then hides the keyboard and calls the
                    // view model with the post's bubble_id.
                    actionSheet.addMenuItem("删除动态", "#333333", object : ActionSheet.ActionSheetListener {
                        override fun onItemClick(position: Int) {
                            AlertDialog(context)
                                    .build()
                                    .setTitle("提示")
                                    .setMessage("是否删除这条冒泡?")
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            mActivity.hideSoftInput()
                                            //删除冒泡
                                            viewModel.unlikeDynamic(dynamicEntity?.bubble_id)
                                        }
                                    })
                                    .show()
                        }
                    })
                    //如果不是私密评论
                    val isPrivateDynamic = dynamicEntity?.private_comment == 1
                    // Make-private is offered only while private_comment is not 1. The confirmed
                    // action passes the whole post entity to the view model.
                    if (!isPrivateDynamic) {
                        actionSheet.addMenuItem("设为私密评论", "#333333", object : ActionSheet.ActionSheetListener {
                            override fun onItemClick(position: Int) {
                                AlertDialog(context)
                                        .build()
                                        .setTitle("提示")
                                        .setMessage("是否设为私密评论?")
                                        .setNegativeButton(getString(R.string.cancel), null)
                                        .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                mActivity.hideSoftInput()
                                                //设为私密评论
                                                viewModel.setDynamicPrivate(dynamicEntity)
                                            }
                                        })
                                        .show()
                            }
                        })
                    }
                } else {
                    // Reports use business_type 2 for a post, while comment reports use 3.
                    // user_sex falls back to 0 when the post is not loaded.
                    actionSheet.addMenuItem("匿名举报", "#333333", object : ActionSheet.ActionSheetListener {
                        override fun onItemClick(position: Int) {
                            Router.getInstance().buildBundleRequest("liudao://complaint")
                                    .withInt("business_type", 2)
                                    .withString("business_id", bubbleId)
                                    .withString("user_id", dynamicEntity?.user_id)
                                    .withInt("user_sex", dynamicEntity?.sex ?: 0)
                                    .setCallback(FragmentRouter(this@DynamicDetailFragment))
                                    .navigate()
                        }
                    })
                }
                actionSheet.setCancelable(true).show()
            }
        })
        (findCachedView(R.id.iv_user_avatar) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.fl_update_album) as FrameLayout).setOnClickListener(this)
        (findCachedView(R.id.tv_comment_choice) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_dynamic_forward) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_dynamic_comment) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_dynamic_like) as TextView).setOnClickListener(this)
    }

    /**
     * The observers are bound to this fragment's lifecycle, and each result they deliver turns
     * into a view update, a toast or a pop.
     */
    override fun initView() {
        super.initView()
        //绑定数据
        viewModel.dynamicLiveData.observe(this, object : android.arch.lifecycle.Observer<DynamicListEntity> {
            override fun onChanged(t: DynamicListEntity?) {
                // Null values and posts without a bubble_id are ignored. In that case
                // dynamicEntity keeps its old value and the loading cover stays up.
                val entity = t as DynamicListEntity? ?: return
                if (null == entity.bubble_id) {
                    return
                }
                dynamicEntity = entity
                // The first valid post hides the loading cover and shows the bottom action bar
                // before binding the content.
                val loadingBg = findCachedView(R.id.view_loading_bg) as View
                setVisible(loadingBg, false)
                val bottom = findCachedView(R.id.fl_dynamic_bottom) as FrameLayout
                setVisible(bottom, true)
                bindDynamic(entity)
            }
        })
        //评论数
        viewModel.titleLiveData.observe(this, object : android.arch.lifecycle.Observer<String> {
            override fun onChanged(t: String?) {
                val title = t as String?
                (findCachedView(R.id.tv_comment_count) as TextView).text = title
            }
        })
        // The sort toggle is visible only for true; a null value hides it.
        viewModel.hasCommentsLiveData.observe(this, object : android.arch.lifecycle.Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                val hasComments = t as Boolean?
                val v = findCachedView(R.id.tv_comment_choice) as TextView
                setVisible(v, hasComments ?: false)
            }
        })
        //新评论
        viewModel.newCommentLiveData.observe(this, object : android.arch.lifecycle.Observer<CommentReplyEntity> {
            // A newly posted comment only ends the loading state here; scrolling to it comes
            // through lastCommentIndexLiveData.
            override fun onChanged(t: CommentReplyEntity?) {
                val entity = t as CommentReplyEntity?
                mActivity.dismissLoading()
            }
        })
        // Each emitted index collapses the app bar and scrolls the comment list to that position.
        viewModel.lastCommentIndexLiveData.observe(this, CommentScrollObserver(this))
        //操作状态
        viewModel.actionLiveData.observe(this, object : android.arch.lifecycle.Observer<Any> {
            override fun onChanged(t: Any?) {
                mActivity.dismissLoading()
                UiUtils.showToast(context, "设置成功")
            }
        })
        // The delete result ends loading, shows a toast and leaves this screen.
        viewModel.eventLiveData.observe(this, object : android.arch.lifecycle.Observer<Any> {
            override fun onChanged(t: Any?) {
                mActivity.dismissLoading()
                UiUtils.showToast(context, "删除成功")
                pop()
            }
        })
        // Error text from the view model is shown as a toast after the loading state ends.
        viewModel.messageLiveData.observe(this, object : android.arch.lifecycle.Observer<String> {
            override fun onChanged(t: String?) {
                val errInfo = t as String?
                mActivity.dismissLoading()
                UiUtils.showToast(context, errInfo)
            }
        })
    }

    /**
     * The first call builds the chain: the comment adapter, wrapped by the empty-view adapter,
     * optionally wrapped by a footer adapter, then the load-more adapter set on the list. Later
     * calls only notify the outermost adapter. The post flags are read once, at that first call,
     * and the chain is not rebuilt when dynamicEntity changes afterwards.
     */
    override fun onRefreshed() {
        if (data == null) {
            data = CommentReplyAdapter(context, viewModel.items, R.layout.recycler_item_comment)
            initLinearLayoutManager(findCachedView(R.id.rv_comment_list) as RecyclerView, RecyclerView.VERTICAL)
            val isDynamicAuthor = dynamicEntity?.is_self == 1
            val isPrivateDynamic = dynamicEntity?.private_comment == 1
            // The locked layout applies when the viewer is not the author and the post is private.
            val showLockedLayout = !isDynamicAuthor && isPrivateDynamic
            // With no comments, the empty view shows either the locked message or "no comments" in
            // the title view of whichever empty layout was chosen.
            val adapter = object : EmptyViewAdapter(context, data as RecyclerView.Adapter<RecyclerView.ViewHolder?>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)!!
                    tvEmptyTitle.text = if (showLockedLayout) "他人评论仅作者可见" else "暂无评论"
                }
            }
            adapter.setEmptyLayout(if (showLockedLayout)
                R.layout.layout_dynamic_comment_lock else R.layout.layout_discover_empty)
            // The lock footer is added only when comments already exist and the locked layout
            // applies; otherwise the empty-view adapter goes straight into load-more.
            if (viewModel.items.size > 0 && showLockedLayout) {
                val wrapperAdapter = HeaderFooterAdapter(context, adapter)
                wrapperAdapter.setFooterView(
                        UiUtils.inflateView(context, R.layout.footer_dynamic_comment_lock))
                initLoadMoreAdapter(wrapperAdapter)
            } else {
                initLoadMoreAdapter(adapter)
            }
            data?.isViewerVip = dynamicEntity?.is_self == 1
            data?.isViewerAuthor = dynamicEntity?.anonymous == 1
            (findCachedView(R.id.rv_comment_list) as RecyclerView).adapter = loadMoreAdapter
            // Tapping a comment opens a reply only when the viewer is the post's author, the
            // comment is the author's, or the comment is the viewer's own. Own comments are then
            // refused. In effect, the author can reply to anyone, and others can reply only to the
            // author's comments.
            data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(itemView: View?, position: Int) {
                    val comment: CommentReplyEntity? = data?.getItem(position) as CommentReplyEntity?
                    val isDynamicAuthor = dynamicEntity?.is_self == 1
                    val isReplyAuthor = comment != null && comment.is_author == 1
                    val isReplySelf = comment != null && comment.is_self == 1
                    val isDynamicAuthorOfficial = LocalDataCache.userInfoEntity?.is_official == 1 ||
                            dynamicEntity?.is_official == 1
                    // Example: a non-author tapping someone else's comment falls to the else
                    // branch and sees the "only interact with the author" toast.
                    if (isDynamicAuthor || isReplyAuthor || isReplySelf) {
                        if (!isDynamicAuthor) {
                            val viewerSex = LocalDataCache.sex2
                            val authorSex = dynamicEntity?.sex
                            if (null != dynamicEntity &&
                                    viewerSex == authorSex &&
                                    !isDynamicAuthorOfficial) {
                                UiUtils.showToast(context, "只能评论异性动态哦~")
                                return
                            }
                        }
                        if (isReplySelf) {
                            UiUtils.showToast(context, "无法回复自己的评论")
                            return
                        }
                        // Anonymous reply mode is on when the viewer authored an anonymous post
                        // and the comment is not the author's. The second argument says whether
                        // the comment itself was privacy_type 3.
                        val dialog = CommentReplyDialog(context)
                                .buildDialog()
                                .setTargetSex(comment?.sex)
                                .setReplyMode(true)
                                .setPrivateChecked(dynamicEntity?.private_comment == 1)
                                .setAnonymousMode(isDynamicAuthor &&
                                        !isReplyAuthor &&
                                        dynamicEntity?.anonymous == 1,
                                        comment != null && comment.privacy_type == 3)
                                .setHint("回复 ${comment?.nickname}:")
                                .setReplyListener(object : CommentReplyDialog.OnReplyListener {
                                    override fun onReply(content: String, privacyType: Int?, privacyMessage: Int?) {
                                        CommentInterceptor(context)
                                                .setCallback(object : RouteCallback2 {
                                                    override fun onCallback() {
                                                        mActivity.hideSoftInput()
                                                        viewModel.sendComment(commentId = comment?.id,
                                                                content = content, privacyType = privacyType, privacyMessage = privacyMessage)
                                                    }
                                                })
                                    }
                                })
                        dialog.show()
                        (findCachedView(R.id.appbar_layout) as FlingAppBarLayout).setExpanded(false)
                        val rootView = dialog.getDialogView()
                        // 待输入框弹出后，把被点击的评论滚动到输入框上方
                        rootView.postDelayed({
                            // Scrolls by the gap between the tapped item's bottom and the dialog's
                            // top. An item ending at y 1500 with the dialog at 1200 scrolls the
                            // list up by 300. A negative gap scrolls the other way.
                            val bottom = itemView!!.getScreenLocation()[1] + itemView.height
                            val dialogTop = rootView.getScreenLocation()[1]
                            (findCachedView(R.id.rv_comment_list) as RecyclerView)
                                    .smoothScrollBy(0, bottom - dialogTop, DecelerateInterpolator())
                        }, 400)
                    } else {
                        UiUtils.showToast(context, "你只能与作者互动哦~")
                    }
                }
            })
            // Per-item callbacks from the comment adapter: user taps, the more menu, opening a
            // reply thread, and replying to a reply.
            data?.setListener(object : CommentReplyAdapter.CommentReplyListener {
                override fun onUserClick(userId: String?) {
                    Router.getInstance().buildBundleRequest("liudao://user/home")
                            .withString("user_id", userId)
                            .setCallback(FragmentRouter(this@DynamicDetailFragment))
                            .navigate()
                }

                // The comment more menu offers only reporting, sent with business_type 3 and the
                // comment's id, user and sex.
                override fun onMoreClick(comment: CommentReplyEntity) {
                    ActionSheet(context)
                            .build()
                            .addMenuItem("匿名举报", "#333333", object : ActionSheet.ActionSheetListener {
                                override fun onItemClick(position: Int) {
                                    Router.getInstance().buildBundleRequest("liudao://complaint")
                                            .withInt("business_type", 3)
                                            .withString("business_id", comment.id)
                                            .withString("user_id", comment.user_id)
                                            .withInt("user_sex", comment.sex)
                                            .setCallback(FragmentRouter(this@DynamicDetailFragment))
                                            .navigate()
                                }
                            })
                            .setCancelable(true)
                            .show()
                }

                // Opens the full reply thread, passing whether the viewer is the post author and
                // whether the post is anonymous.
                override fun onReplyMoreClick(comment: CommentReplyEntity) {
                    val commentId = comment.id
                    val isDynamicAuthor = dynamicEntity?.is_self == 1
                    val isDynamicAnonymous = dynamicEntity?.anonymous == 1
                    Router.getInstance().buildBundleRequest("liudao://comment/detail")
                            .withString("comment_id", commentId)
                            .withBoolean("dynamic_author", isDynamicAuthor)
                            .withBoolean("dynamic_anonymous", isDynamicAnonymous)
                            .setCallback(FragmentRouter(this@DynamicDetailFragment))
                            .navigate()
                }

                // Unlike comment taps, replying to a reply has no sex or author check; only
                // replying to oneself is refused. The private switch starts on when the reply's
                // privacy_type is 2.
                override fun onReplyClick(comment: CommentReplyEntity, replyTo: CommentReplyEntity, clickedView: View) {
                    val isDynamicAuthor = dynamicEntity?.is_self == 1
                    val isReplyAuthor = replyTo != null && replyTo.is_author == 1
                    if (replyTo?.is_self == 1) {
                        UiUtils.showToast(context, "无法回复自己的评论")
                        return
                    }
                    val dialog = CommentReplyDialog(context)
                            .buildDialog()
                            .setTargetSex(replyTo?.sex)
                            .setReplyMode(true)
                            .setPrivateChecked(replyTo?.privacy_type == 2)
                            .setAnonymousMode(isDynamicAuthor && !isReplyAuthor &&
                                    dynamicEntity?.anonymous == 1,
                                    replyTo != null && replyTo.privacy_type == 3)
                            .setHint("回复 ${replyTo?.nickname}:")
                            .setReplyListener(object : CommentReplyDialog.OnReplyListener {
                                override fun onReply(content: String, privacyType: Int?, privacyMessage: Int?) {
                                    CommentInterceptor(context)
                                            .setCallback(object : RouteCallback2 {
                                                override fun onCallback() {
                                                    mActivity.hideSoftInput()
                                                    viewModel.sendComment(commentId = replyTo?.id,
                                                            content = content, privacyType = privacyType, privacyMessage = privacyMessage)
                                                }
                                            })
                                }
                            })
                    // Same sequence as for comments: show the dialog, collapse the app bar, then
                    // after 400 ms scroll the tapped reply above the input.
                    dialog.show()
                    (findCachedView(R.id.appbar_layout) as FlingAppBarLayout).setExpanded(false)
                    val rootView = dialog.getDialogView()
                    // 待输入框弹出后，把被点击的回复滚动到输入框上方
                    rootView.postDelayed({
                        val bottom = clickedView.getScreenLocation()[1] + clickedView.height
                        val dialogTop = rootView.getScreenLocation()[1]
                        (findCachedView(R.id.rv_comment_list) as RecyclerView)
                                .smoothScrollBy(0, bottom - dialogTop, DecelerateInterpolator())
                    }, 400)
                }
            })
        } else {
            // Later refreshes, including sort changes and appended pages, only notify the
            // outermost adapter.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Both subscriptions are registered under this fragment and are dropped together in
     * onDestroyView.
     */
    override fun registerEvents() {
        super.registerEvents()
        RxBus.getInstance().register(this,
                RxBus.getInstance().toObservable(AlbumChangeEvent::class.java)
                        .subscribeWith(object : RxBusObserver<AlbumChangeEvent>() {
                            override fun onEvent(event: AlbumChangeEvent) {
                                val list = dynamicEntity?.medias
                                if (list != null) {
                                    for (i in 0 until list.size) {
                                        val entity = list[i]
                                        if (entity.album_id != event.albumId) {
                                            continue
                                        }
                                        // Only the first media item with a matching album_id
                                        // changes. Event type 1 gives access 0 and status 1, type
                                        // 2 gives access 1 and status 0, and any other type gives
                                        // access 1 and status 1.
                                        entity.access = if (event.type == 1) 0 else 1
                                        entity.status = if (event.type == 2) 0 else 1
                                        break
                                    }
                                }
                                // The media grid's adapter is refreshed after every album event,
                                // whether or not any item matched.
                                val adapter = (findCachedView(R.id.rv_dynamic_album) as RecyclerView)
                                        .adapter
                                adapter?.notifyDataSetChanged()
                            }
                        }))
        RxBus.getInstance().register(this,
                RxBus.getInstance().toObservable(CommentReplyEvent::class.java)
                        .subscribeWith(object : RxBusObserver<CommentReplyEvent>() {
                            override fun onEvent(event: CommentReplyEvent) {
                                // Adds the comment from the event to the view model's list and
                                // redraws it through the outermost adapter.
                                viewModel.addComment(event.data)
                                loadMoreAdapter?.notifyDataSetChanged()
                            }
                        }))
    }

    /**
     * Unregisters every RxBus subscription held by this fragment and drops cached views, which
     * belong to the destroyed hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getInstance().unregister(this)
        clearViewCache()
    }

    override fun onPageLoaded() {}

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Adds gaps between grid cells for 2, 4 and three-column layouts. Items whose layout width is
     * not a positive size, such as MATCH_PARENT (-1) or WRAP_CONTENT (-2), get no offset.
     */
    class CommentSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val width = view.layoutParams.width
            if (width <= 0) {
                return
            }
            val count = parent.adapter?.itemCount ?: 0
            val pos = parent.getChildLayoutPosition(view)
            val verticalPadding = ScreenAdapter.adaptWidth(10)
            when (count) {
                2, 4 -> {
                    // For 2 or 4 items in a 390-unit row, items at odd positions shift right by
                    // (390 - 2w) / 2. With w = 180 that is 15.
                    val listWidth = ScreenAdapter.adaptWidth(390)
                    val leftSpacing = (listWidth - width * 2) / 2
                    if (pos % 2 != 0) {
                        outRect.left = leftSpacing
                    }
                    outRect.bottom = verticalPadding
                }
                else -> {
                    if (count > 1) {
                        // Three columns in a 590-unit row. With w = 180, leftSpacing = (590 - 540)
                        // / 2 = 25 and 590 / 3 - 180 = 16. The right column shifts 25 - (25 - 16)
                        // = 16, the middle shifts 25 - 16 = 9, and the left column shifts 0. A
                        // single item gets no offset.
                        val listWidth = ScreenAdapter.adaptWidth(590)
                        val leftSpacing = (listWidth - width * 3) / 2
                        if ((pos + 1) % 3 == 0) {// 最右边的
                            outRect.left = leftSpacing -
                                    (leftSpacing - (listWidth / 3 - width))
                        } else if (pos % 3 != 0) {
                            outRect.left = leftSpacing - (listWidth / 3 - width)
                        }
                        outRect.bottom = verticalPadding
                    }
                }
            }

        }
    }

    /**
     * Collapses the app bar at once, then posts the scroll to the list's queue so it runs after
     * pending layout. A null index scrolls to the top.
     */
    class CommentScrollObserver<T>(private val fragment: DynamicDetailFragment) : Observer<T> {

        override fun onChanged(t: T?) {
            val i = t as Int?
            fragment.appbar_layout.setExpanded(false)
            fragment.rv_comment_list.post(ScrollToPositionTask(i, this))
        }

        /**
         * Reads the fragment's list when it runs, not when it is posted.
         */
        private class ScrollToPositionTask(private val position: Int?, private val observer: CommentScrollObserver<*>) : Runnable {
            override fun run() {
                val rvContainer = observer.fragment.rv_comment_list
                rvContainer.scrollToPosition(position ?: 0)
            }
        }
    }

    /**
     * Registers this fragment's class under its route path in the router's map.
     */
    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, DynamicDetailFragment::class.java, "liudao://dynamic/detail")
            routeMap[meta.path] = meta
        }
    }

    // Copies the router arguments into the annotated fields.
    class Param : ParamBinder {
        /**
         * Both !! calls throw when the arguments or "dynamic_id" are missing, so this route cannot
         * open without a post id.
         */
        override fun bindParam(target: Any) {
            val fragment = target as DynamicDetailFragment
            val arguments = fragment.arguments!!
            fragment.bubbleId = arguments.getString("dynamic_id")!!
        }
    }
}
