/*
 * Shows one tab of a paged post ("bubble") feed. The arguments choose the feed kind, user or
 * topic, and initData copies them into the view model and hooks pull-to-refresh to refreshData.
 * onLazyLoad starts the first refresh. On the first result, onRefreshed builds the adapter and
 * every item click handler; later results only notify it. Bus events either patch view-model items
 * in place and notify, or set pendingRefresh, which onTabSelected turns into one refresh. Comment
 * and reply dialogs turn off pager swiping through the parent TabController until the dialog view
 * detaches.
 */
package com.garlavo.liudao.ui.dynamic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.DynamicListAdapter
import com.garlavo.liudao.adapter.DynamicPagerAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.AlbumChangeEvent
import com.garlavo.liudao.event.CommentReplyEvent
import com.garlavo.liudao.event.DynamicChoiceEvent
import com.garlavo.liudao.event.TitleHolder
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.model.entity.TopicListEntity
import com.garlavo.liudao.router.FragmentStarter
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.guard.CommentInterceptor
import com.garlavo.liudao.guard.HomePageAccessInterceptor
import com.garlavo.liudao.widget.ActionSheetDialog
import com.garlavo.liudao.widget.CommentReplyDialog
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.RouteCallback2
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog

@PageName(value = "冒泡列表")
class DynamicListFragment : BaseListFragment<DynamicListViewModel, DynamicListAdapter>(), DynamicPagerAdapter.OnTabSelectedListener {

    /**
     * Read from the "dynamic_type" argument and mapped to viewModel.pageType in initData; it stays
     * 0 when the argument is absent.
     */
    private var dynamicType = 0
    /**
     * The parent fragment, assigned in onCreate; this fragment uses it to turn pager swiping off
     * and on.
     */
    private lateinit var present: DynamicPagerAdapter.TabController
    private var userId: String? = null
    private var topicId: String? = null
    // 是否挂起更新
    private var pendingRefresh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parent fragment must implement TabController, or this cast throws while the fragment
        // is being created.
        present = parentFragment as DynamicPagerAdapter.TabController
        present.setTabListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the addDisposable(this, …) registrations in registerEvents, so the bus
        // subscriptions end when the view is destroyed.
        RxBus.getInstance().unregister(this)
    }

    override fun onTabSelected(position: Int) {
        // The view can be null when the tab callback arrives before the view exists or after it is
        // destroyed; then nothing happens and pendingRefresh is kept for a later call.
        val layout = view?.findViewById<PullRefreshLayout>(ViewIds.ViewId.pr_layout)
        if (null != layout) {
            // A negative position disables pull-to-refresh; for example onTabSelected(-1) disables
            // it and onTabSelected(0) enables it.
            layout.isEnabled = position >= 0
            // A deferred refresh runs only while refresh is enabled, and the flag is cleared so
            // one selection triggers at most one refresh.
            if (layout.isEnabled && pendingRefresh) {
                layout.refresh()
                pendingRefresh = false
            }
        }
    }

    override fun initData(bundle: Bundle?) {
        arguments?.run {
            dynamicType = getInt("dynamic_type")
            userId = getString("user_id")
            topicId = getString("topic_id")
        }
        // Feed kind to page type: 0→2, 2→3, 3→4, 4→5, and 1 or any other value →1. Missing
        // arguments leave dynamicType at 0, so pageType becomes 2.
        val pageType = when (dynamicType) {
            0 -> 2
            2 -> 3
            3 -> 4
            4 -> 5
            else -> 1
        }
        viewModel.pageType = pageType
        viewModel.topicId = topicId
        viewModel.userId = userId
        // requireView means this must run after the view is created. Pulling the list calls
        // refreshData from the base class.
        requireView().findViewById<PullRefreshLayout>(ViewIds.ViewId.pr_layout)
                .setPullRefreshListener(object : PullRefreshListener() {
                    override fun onRefresh() {
                        super.onRefresh()
                        refreshData()
                    }

                })
    }

    override fun onLazyLoad(savedInstanceState: Bundle?) {
        super.onLazyLoad(savedInstanceState)
        // The first load is deferred until lazy loading; refresh() goes through the listener set
        // in initData and then calls refreshData.
        requireView().findViewById<PullRefreshLayout>(ViewIds.ViewId.pr_layout).refresh() // 触发刷新操作
    }

    /**
     * 初始化绑定
     */
    override fun initView() {
        super.initView()
        // 评论冒泡结果
        viewModel.commentLiveData.observe(this, Observer<CommentReplyEntity> {
            mActivity.dismissLoading()
        })
        // 设置冒泡为私密评论结果
        viewModel.privateCommentResult.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, "设置成功")
            // Redraws the whole wrapped list, so the changed flag must already be in
            // viewModel.items.
            loadMoreAdapter?.notifyDataSetChanged()
        })
        // 冒泡删除成功
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, "删除成功")
            loadMoreAdapter?.notifyDataSetChanged()
        })
        // Any message from the view model ends loading and is shown as a toast as it is.
        viewModel.messageLiveData.observe(this, Observer<String> {
            mActivity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun onRefreshed() {
        // data is null only before the first result. The adapter gets viewModel.items, and later
        // calls only notify loadMoreAdapter, so later pages reach the screen through that list.
        if (null == data) {
            data = DynamicListAdapter(context, viewModel.items, R.layout.recycler_item_dynamic_default)
            initLinearLayoutManager(requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_dynamic_list), 1)
            // Wraps the feed adapter so that an empty list shows the empty layout. The
            // RecyclerView is then given loadMoreAdapter, which is read after this setAdapter
            // call.
            setAdapter(object : EmptyViewAdapter(context, data as RecyclerView.Adapter<*>) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无冒泡"
                }
            }.apply { setEmptyLayout(R.layout.view_loading_data_empty) })
            requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_dynamic_list).adapter = loadMoreAdapter
            data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // getItem can yield null, and then dynamic_id is sent as null.
                    val item = data?.getItem(position)
                    Router.getInstance().buildBundleRequest("liudao://dynamic/detail")
                            .withString("dynamic_id", item?.bubble_id)
                            .setCallback(PostEventRouter())
                            .navigate()
                }

            })
            data?.setListener(object : DynamicListAdapter.OnDynamicItemListener {
                override fun onCommentClick(item: DynamicListEntity, view: View) {
                    // A comment is allowed when the viewer owns the post, when the viewer or the
                    // post is official, or when the sexes differ. Example: viewer sex2 1, post sex
                    // 1, not own, not official → toast and return.
                    val isOwner = item.is_self == 1
                    val isOfficial = LocalDataCache.userInfoTable.is_official == 1
                            || item.is_official == 1
                    if (!isOwner && LocalDataCache.sex2 == item.sex && !isOfficial) {
                        UiUtils.showToast(context, "只能评论异性动态哦~")
                        return
                    }
                    // On someone else's private post the private box starts checked. The box is
                    // locked once the post is private, and the owner of a private post gets the
                    // private-message-only mode.
                    val commentDialog = CommentReplyDialog(context)
                            .buildDialog()
                            .setTargetSex(item.sex)
                            .setPrivateChecked(!isOwner && item.private_comment == 1)
                            .setPrivateEnabled(item.private_comment != 1)
                            .setPrivateMessageOnly(isOwner && item.private_comment == 1)
                            .setHint(if (isOwner) "在自己的冒泡下留言，他人可见" else "发布私密评论")
                    // 设置评论回调
                    commentDialog.setReplyListener(object : CommentReplyDialog.OnReplyListener{
                        override fun onReply(content: String, privacyType: Int?, privacyMessage: Int?) {
                            // The submit runs only if CommentInterceptor calls onResult. It sends
                            // bubble_id with no commentId, so it comments on the post; loading
                            // ends in the commentLiveData or messageLiveData observer.
                            CommentInterceptor(context).setCallback(object : RouteCallback2 {
                                override fun onResult() {
                                    mActivity.showLoading()
                                    viewModel.submitComment(item.bubble_id, content = content,
                                            privacyType = privacyType, privacyMessage = privacyMessage)
                                }
                            })
                        }
                    })
                    commentDialog.show()
                    // Pager swiping stays off while the dialog is open; closing the dialog turns
                    // it back on.
                    present.setScrollable(false)
                    // The listener removes itself, so swiping is turned back on once per dialog.
                    val rootView = commentDialog.getDialogView()
                    rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {}
                        override fun onViewDetachedFromWindow(v: View) {
                            v.removeOnAttachStateChangeListener(this)
                            present.setScrollable(true)
                        }
                    })
                    // After 400 ms the list scrolls so the tapped view's bottom meets the dialog
                    // top. Example: view top 1200 and height 100 give touchY 1300; with the dialog
                    // top at 900 the list scrolls 400 px up.
                    rootView.postDelayed({
                        val touchY = view.getScreenLocation()[1] + view.height
                        // 将点击位置滚动到弹框顶部
                        requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_dynamic_list)
                                .smoothScrollBy(0, touchY - rootView.getScreenLocation()[1], DecelerateInterpolator())
                    }, 400)
                }

                // Reply path: the same sex rule applies first, and then replies to the viewer's
                // own comment (is_self 1) are refused.
                override fun onCommentReplyClick(item: DynamicListEntity, commentEntity: CommentReplyEntity?, view: View) {
                    val isOwner = item.is_self == 1
                    val isOwnerReply = commentEntity != null && commentEntity.is_author == 1
                    val isReplyOwner = commentEntity != null && commentEntity.is_self == 1
                    val isOfficial = LocalDataCache.userInfoTable.is_official == 1 || item.is_official == 1
                    if (!isOwner && LocalDataCache.sex2 == item.sex && !isOfficial) {
                        UiUtils.showToast(context, "只能评论异性动态哦~")
                        return
                    }
                    // 无法回复自己
                    if (isReplyOwner) {
                        UiUtils.showToast(context, "无法回复自己的评论")
                        return
                    }
                    // Anonymous mode is on when the viewer owns an anonymous post and the target
                    // comment is not by the author. The second flag is whether that comment's
                    // privacy_type is 3. A null commentEntity puts "null" in the hint.
                    val replyDialog = CommentReplyDialog(context)
                            .buildDialog()
                            .setTargetSex(commentEntity?.sex)
                            .setReplyMode(true)
                            .setPrivateChecked(item.private_comment == 1)
                            .setAnonymousMode(isOwner && !isOwnerReply && item.anonymous == 1,
                                    commentEntity?.privacy_type == 3)
                            .setHint("回复 ${commentEntity?.nickname}:")
                    replyDialog.setReplyListener(object : CommentReplyDialog.OnReplyListener {

                        override fun onReply(content: String, privacyType: Int?, privacyMessage: Int?) {
                            CommentInterceptor(context).setCallback(object : RouteCallback2 {
                                override fun onResult() {
                                    mActivity.showLoading()
                                    // Sends only the comment id and no bubble_id, so the text is a
                                    // reply to that comment; the id is null when commentEntity is
                                    // null.
                                    viewModel.submitComment(commentId = commentEntity?.id, content = content,
                                            privacyType = privacyType, privacyMessage = privacyMessage)
                                }
                            })
                        }
                    })
                    replyDialog.show()
                    // Same swipe lock as for a comment, released when the dialog view detaches.
                    present.setScrollable(false)
                    val rootView = replyDialog.getDialogView()
                    rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {}
                        override fun onViewDetachedFromWindow(v: View) {
                            v.removeOnAttachStateChangeListener(this)
                            present.setScrollable(true)
                        }
                    })
                    // Same delayed scroll as the comment dialog: tapped view's bottom minus the
                    // dialog's top, in screen pixels.
                    rootView.postDelayed({
                        val touchY = view.getScreenLocation()[1] + view.height
                        // 将点击位置滚动到弹框顶部
                        requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_dynamic_list)
                                .smoothScrollBy(0, touchY - rootView.getScreenLocation()[1], DecelerateInterpolator())
                    }, 400)
                }

                override fun onLocationClick(item: DynamicListEntity) {
                    Router.getInstance().buildBundleRequest("liudao://location")
                            .withDouble("latitude", item.location_lat)
                            .withDouble("longitude", item.location_lng)
                            .setCallback(PostEventRouter())
                            .navigate()
                }

                // Opens the viewer with album_type 5 at the tapped index, started from the
                // activity's top fragment instead of through PostEventRouter.
                override fun onAlbumImageClick(imageList: ArrayList<AlbumListEntity>?, currentPos: Int, maskColor: String?) {
                    Router.getInstance().buildBundleRequest("liudao://album/view")
                            .withInt("album_type", 5)
                            .withInt("album_position", currentPos)
                            .withParcelableArrayList("album_list", imageList)
                            .withString("mask_color", maskColor)
                            .setCallback(FragmentStarter(mActivity.topFragment))
                            .navigate()
                }

                override fun onCommentNameClick(userId: String?) {
                    Router.getInstance().buildBundleRequest("liudao://user/home")
                            .withString("user_id", userId)
                            .setCallback(PostEventRouter())
                            .navigate()
                }

                override fun onTopicClick(topic: TopicListEntity) {
                    // TopicJumpHandler decides whether this navigation goes ahead at all.
                    Router.getInstance().buildBundleRequest("liudao://topic/dynamic")
                            .withParcelable("dynamic_topic", topic)
                            .setInterceptor(TopicJumpHandler)
                            .setCallback(PostEventRouter())
                            .navigate()
                }

                override fun onStartUserHome(item: DynamicListEntity, scrollToBottom: Boolean) {
                    val homeRouter = Router.getInstance().buildBundleRequest("liudao://user/home")
                            .withString("user_id", item.user_id)
                            .withBoolean("scroll_down", scrollToBottom)
                    // Navigation continues only through HomePageAccessInterceptor, which gets the
                    // post's sex, ownership, anonymity and official flags.
                    homeRouter.setInterceptor(HomePageAccessInterceptor(context,
                            item.sex, item.is_self, item.anonymous, item.is_official))
                            .setCallback(PostEventRouter())
                            .navigate()
                }

                override fun onLikeClick(item: DynamicListEntity, view: View) {
                    // 冒泡已经点赞不可取消
                    if (item.is_praise != 1) {
                        val loc = view.getScreenLocation()
                        // The view must be a TextView with a left compound drawable; that drawable
                        // sets the animation's size.
                        val leftDrawable = (view as TextView).compoundDrawables[0] // left
                        // 添加点赞动画
                        val width = leftDrawable.intrinsicWidth
                        // The overlay is as wide as the icon and 1.25 times as tall. Example: a
                        // 48×48 icon gives 48×60, and a button 80 high places it (80−60)/2 = 10 px
                        // below the button top.
                        val height = (leftDrawable.intrinsicHeight * 1.25f).toInt()
                        val likeAnim = LottieAnimationView(context)
                        likeAnim.layoutParams = ViewGroup.LayoutParams(width, height)
                        // Placed on rootLayout using the button's screen coordinates.
                        likeAnim.x = loc[0].toFloat()
                        likeAnim.y = loc[1].toFloat() + (view.height - height) / 2
                        likeAnim.setAnimation("like_anim.json")
                        likeAnim.setImageAssetsFolder("like_anim")
                        likeAnim.playAnimation()
                        // The overlay removes itself when playback ends, so repeated likes don't
                        // pile views onto rootLayout.
                        likeAnim.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                // 动画结束删除
                                mActivity.rootLayout.removeView(likeAnim)
                            }
                        })
                        mActivity.rootLayout.addView(likeAnim)
                        // The request is sent right away. is_praise is not changed here;
                        // markPraised in the TitleHolder handler is where this fragment updates
                        // it.
                        viewModel.likeBubble(item.bubble_id)
                    }
                }

                override fun onMoreClick(item: DynamicListEntity) {
                    showItemMenu(item)
                }

            })
        } else {
            // Later results reuse the adapter, since items are already in the shared list.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onPageLoaded() {
        // Ends the pull-to-refresh indicator once a page has loaded.
        requireView().findViewById<PullRefreshLayout>(ViewIds.ViewId.pr_layout).finishRefreshing()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_list
    }

    /**
     * Each subscription is tied to this fragment through addDisposable and ends in onDestroyView.
     */
    override fun registerEvents() {
        super.registerEvents()
        // 动态列表筛选事件
        RxBus.getInstance().addDisposable(this,
                RxBus.getInstance().observeSticky(DynamicChoiceEvent::class.java)
                        .subscribeWith(object : RxBusObserver<DynamicChoiceEvent>() {
                            override fun onEvent(event: DynamicChoiceEvent) {
                                // Type 1 filters apply to non-topic feeds and type 2 to topic
                                // feeds. Example: type 2 with topicId "x" applies, and type 2 with
                                // a null topicId is ignored. Before the first load (data null) the
                                // new filters just shape that load.
                                if ((event.type == 1 && topicId == null) || (event.type == 2 && topicId != null)) {
                                    viewModel.sex = event.sex
                                    viewModel.cityId = event.cityId
                                    if (null != data) {
                                        markPendingRefresh()
                                    }
                                }
                            }
                        })
        )
        // 冒泡点赞成功后修改标记，并刷新列表
        RxBus.getInstance().addDisposable(this,
                RxBus.getInstance().observe(TitleHolder::class.java)
                        .subscribeWith(object : RxBusObserver<TitleHolder>() {
                            override fun onEvent(event: TitleHolder) {
                                // The title carries the identifier passed to markPraised; the list
                                // is then redrawn.
                                viewModel.markPraised(event.title)
                                loadMoreAdapter?.notifyDataSetChanged()
                            }
                        })
        )
        // 相册变更事件
        RxBus.getInstance().addDisposable(this,
                RxBus.getInstance().observe(AlbumChangeEvent::class.java)
                        .subscribeWith(object : RxBusObserver<AlbumChangeEvent>() {
                            override fun onEvent(event: AlbumChangeEvent) {
                                // Changes media access on matching items, then redraws.
                                viewModel.updateMediaAccess(event.albumId, event.type)
                                loadMoreAdapter?.notifyDataSetChanged()
                            }
                        })
        )
        // 刷新列表
        RxBus.getInstance().addDisposable(this,
                RxBus.getInstance().observe(String::class.java)
                        .subscribeWith(object : RxBusObserver<String>() {
                            override fun onEvent(action: String) {
                                // "refresh_dynamic_list" marks every loaded list, and
                                // "refresh_discover_list" marks only the visible one; lists not
                                // yet loaded ignore both.
                                if (action == "refresh_dynamic_list" && null != data) {
                                    markPendingRefresh()
                                } else if (action == "refresh_discover_list" && null != data && isSupportVisible) {
                                    markPendingRefresh()
                                }
                            }
                        })
        )
        // 新增评论
        RxBus.getInstance().addDisposable(this,
                RxBus.getInstance().observe(CommentReplyEvent::class.java)
                        .subscribeWith(object : RxBusObserver<CommentReplyEvent>() {
                            override fun onEvent(event: CommentReplyEvent) {
                                // The new comment is merged into the view model's items and the
                                // list is redrawn.
                                viewModel.addComment(event.data)
                                loadMoreAdapter?.notifyDataSetChanged()
                            }
                        })
        )
    }

    /**
     * Menu ids are drawable resource ids, matched in onItemSelected. Owners get "private" (only
     * when the post isn't private yet) and "delete"; everyone else gets only "report".
     */
    private fun showItemMenu(entity: DynamicListEntity) {
        val view = ActionSheetDialog(context)
                .initViews()
                .setDynamicEntity(entity)
        view.setListener(object : ActionSheetDialog.MenuItemListener {

            override fun onItemSelected(menuId: Int) {
                when (menuId) {
                    R.drawable.btn_menu_private -> {// 私密评论
                        val dialog = AlertDialog(context).create()
                        dialog.setTitle("提示")
                                .setMessage("是否设为私密评论?")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        mActivity.showLoading()
                                        // The result arrives through the privateCommentResult
                                        // observer, which hides loading and redraws.
                                        viewModel.setCommentPrivate(entity)
                                    }
                                }).show()
                    }
                    R.drawable.btn_menu_delete -> {// 删除
                        val dialog = AlertDialog(context).create()
                        dialog.setTitle("提示")
                                .setMessage("是否删除这条冒泡?")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        mActivity.showLoading()
                                        // On success eventLiveData hides loading and redraws;
                                        // failures show through messageLiveData.
                                        viewModel.deleteBubble(entity)
                                    }
                                }).show()
                    }
                    // Sends business_type 2 with the post's id and its author's id and sex to the
                    // complaint page.
                    R.drawable.btn_menu_complain -> {// 匿名举报
                        // 举报内容
                        Router.getInstance().buildBundleRequest("liudao://complaint")
                                .withInt("business_type", 2)
                                .withString("business_id", entity.bubble_id)
                                .withString("user_id", entity.user_id)
                                .withInt("user_sex", entity.sex)
                                .setCallback(PostEventRouter())
                                .navigate()
                    }
                }
            }
        })
        // Example: own post with private_comment 0 → private and delete; own private post → delete
        // only; someone else's post → report.
        if (entity.is_self == 1) {
            if (entity.private_comment != 1) {
                view.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_menu_private, "设为私密评论"))
            }
            view.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_menu_delete, "删除"))
        } else {
            view.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_menu_complain, "匿名举报"))
        }
        view.setCanceledOnTouchOutside(true)
                .show()
    }

    /**
     * Scrolls to the top and turns swiping back on right away. The refresh itself waits for the
     * next onTabSelected with a non-negative position.
     */
    private fun markPendingRefresh() {
        // 记录需要更新的状态，回到当前tab页面时刷新一次
        pendingRefresh = true
        view?.findViewById<RecyclerView>(ViewIds.ViewId.rv_dynamic_list)?.scrollToPosition(0)
        present.setScrollable(true)
    }

    companion object {

        /**
         * The args bundle may hold dynamic_type, user_id and topic_id, which initData reads.
         */
        fun newInstance(args: Bundle): DynamicListFragment {
            val bubbleListFragment = DynamicListFragment()
            bubbleListFragment.arguments = args
            return bubbleListFragment
        }
    }

}
