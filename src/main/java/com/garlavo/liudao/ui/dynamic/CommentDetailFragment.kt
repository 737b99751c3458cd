/*
 * Shows one comment with its paged list of replies and lets the viewer reply to it, report it or
 * open user profiles. Route registers the page path, and Param fills commentId, isAuthor and
 * isAnonymous from the arguments. setupViews hands commentId to the viewModel, and initData then
 * starts the first load. initView observes the viewModel: detail stores and binds the comment and
 * sets up the reply bar, newReply shows a posted reply, and messageLiveData ends loading with a
 * toast. onRefreshed builds the reply adapter once and only notifies it afterwards, and views come
 * from findCachedView, whose map is emptied when the view is destroyed.
 */
package com.garlavo.liudao.ui.dynamic

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.ReplyAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.garlavo.liudao.router.FragmentRouteCallback
import com.garlavo.liudao.guard.CommentInterceptor
import com.garlavo.liudao.guard.CommentReplyInterceptor
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.widget.CommentReplyDialog
import com.garlavo.liudao.widget.FlingAppBarLayout
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.router.InterceptorCallback
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AppTitleBar
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

@PageName("冒泡评论详情")
class CommentDetailFragment : BaseListFragment<CommentReplyPresenter, ReplyAdapter>(), View.OnClickListener {


    /**
     * Handles taps on the comment author's avatar, which opens that user's home page, and on the
     * bottom reply bar, which opens the reply dialog.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_user_avatar -> {
                // The route carries a CommentReplyInterceptor built from the comment and both
                // flags, so whether the profile opens is up to that interceptor.
                Router.getInstance()
                        .buildRequest("liudao://user/home")
                        .withString("user_id", comment?.user_id)
                        .setInterceptor(CommentReplyInterceptor(hostContext, comment, isAuthor, isAnonymous))
                        .setCallback(FragmentRouteCallback(this))
                        .navigate()
            }
            R.id.fl_publish_reply -> {
                var replyName: String? = comment?.nickname
                var replyId: String? = comment?.id
                // When the viewer is not the dynamic's author but wrote this comment, the reply
                // goes to whoever left the first loaded reply. If no replies are loaded, the name
                // and id stay on the comment itself. For example, if items[0] is a reply by user
                // B, the hint reads "回复 B:" and replyId is that reply's id.
                if (!isAuthor && comment?.is_self == 1) {
                    //自己发表的评论，回复第一条回复的用户
                    val replyList = viewModel.items
                    if (replyList.isNotEmpty()) {
                        val replyEntity = replyList[0]
                        replyName = replyEntity.nickname
                        replyId = replyEntity.id
                    }
                }
                // A privacy_type of 2 on the comment pre-checks the private option. Anonymous mode
                // needs both isAnonymous and isAuthor, and its second argument passes whether the
                // comment's privacy_type is 3.
                CommentReplyDialog(hostContext)
                        .buildDialog()
                        .setTargetUserId(comment?.sex)
                        .setReplyMode(true)
                        .setPrivateChecked(comment?.privacy_type == 2)
                        .setAnonymousMode(isAnonymous && isAuthor,
                                comment?.privacy_type == 3)
                        .setHint("回复 $replyName:")
                        .setReplyListener(object : CommentReplyDialog.OnReplyListener {
                            override fun onReply(replyContent: String, privacyType: Int?, privacyMessage: Int?) {
                                // The reply is posted only from onContinue, once
                                // CommentInterceptor lets it through. showLoading is matched by
                                // hideLoading in ReplyAddObserver on success, or in the
                                // messageLiveData observer.
                                CommentInterceptor(hostContext).setCallback(object : InterceptorCallback {
                                    override fun onContinue() {
                                        hostActivity.showLoading()
                                        viewModel.submitReply(null, replyId, replyContent, privacyType, privacyMessage)
                                    }
                                })
                            }
                        })
                        .show()
            }
            else -> Unit
        }
    }

    /**
     * Looks a view up once with findViewById, then serves it from viewCache. While the fragment
     * has no view it returns null without caching anything, so calls made before the view exists
     * or after onDestroyView find nothing.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = this.view
            if (view == null) {
                return null
            }
            view = view.findViewById<View>(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    /**
     * Clearing the cache here keeps a later view hierarchy from being handed views of the
     * destroyed one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Fills the header from the comment. A null comment leaves the header unchanged.
     */
    private fun bindComment(comment: CommentReplyEntity?) {
        comment?.let {
            UiUtils.loadImageNoCache(hostContext, findCachedView(R.id.iv_user_avatar) as ImageView, it.headImage, R.drawable.ic_user_avatar_default)

            (findCachedView(R.id.tv_user_name) as TextView).text = it.nickname
            // The VIP tag shows when is_vip is 1, and the real-auth tag only for sex 2 with
            // album_auth 1. The self tag shows when is_self is 1, and the author tag only for an
            // author who is not the viewer. The private-comment icon is always hidden here.
            val isSelf = it.is_self
            val isAuthor = it.is_author
            val isVip = it.is_vip
            val sex = it.sex
            val albumAuth = it.album_auth
            (findCachedView(R.id.iv_vip_tag) as ImageView).setVisible(isVip == 1)
            (findCachedView(R.id.iv_real_auth) as ImageView)
                    .setVisible(sex == 2 && albumAuth == 1)
            (findCachedView(R.id.iv_self_publish) as ImageView)
                    .setVisible(isSelf == 1)
            (findCachedView(R.id.iv_author_tag) as ImageView)
                    .setVisible(isAuthor == 1 && isSelf != 1)
            (findCachedView(R.id.iv_private_comment) as ImageView).setVisible(false)

            (findCachedView(R.id.iv_user_sex) as ImageView).setImageResource(if (sex == 2)
                R.drawable.list_sex_female_dark
            else
                R.drawable.list_sex_male_dark)
            (findCachedView(R.id.tv_user_year) as TextView).text = it.year
            (findCachedView(R.id.tv_user_job) as TextView).text = String.format(
                    " · %1\$s",
                    it.job_name
            )
            (findCachedView(R.id.tv_comment_content) as TextView).text = it.content
            // A negative distance shows "距离保密". Under 1000 it is truncated to whole meters, so
            // 850.7 gives "850m". Otherwise it is divided by 1000 and printed with two decimals,
            // so 2500 gives "2.50km".
            val distance = it.distance
            (findCachedView(R.id.tv_user_distance) as TextView).text = when {
                distance < 0 -> "距离保密"
                distance < 1000 -> "${distance.toInt()}m"
                else -> "${DecimalFormat(".00").format(distance.toDouble() / 1000)}km"
            }
            (findCachedView(R.id.tv_publish_time) as TextView).text = String.format(
                    " · %1\$s", it.create_time
            )
        }
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        (findCachedView(R.id.title_bar) as AppTitleBar).setLeftLayoutClickListener(View.OnClickListener {
            onBackPressed()
        })
        // inject runs before commentId is copied into the viewModel, so the copy sees any value
        // the injection sets.
        Router.getInstance().inject(this)
        viewModel.commentId = commentId
        (findCachedView(R.id.title_bar) as AppTitleBar)
                .setRightImage3ClickListener(View.OnClickListener {
                    // Reports the comment itself with business_type 2 and commentId as the
                    // business id. It also passes the comment owner's id and sex, and sex falls
                    // back to 0 while the comment has not loaded.
                    ActionSheet(hostContext).builder()
                            .addItem("匿名举报", "#333333", object : ActionSheet.ActionSheetListener {
                                override fun onItemClick(position: Int) {
                                    Router.getInstance()
                                            .buildRequest("liudao://complaint")
                                            .withInt("business_type", 2)
                                            .withString("business_id", commentId)
                                            .withString("user_id", comment?.user_id)
                                            .withInt("user_sex", comment?.sex ?: 0)
                                            .setCallback(FragmentRouteCallback(this@CommentDetailFragment))
                                            .navigate()
                                }
                            })
                            .setCancelable(true)
                            .show()
                })
        (findCachedView(R.id.iv_user_avatar) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.fl_publish_reply) as FrameLayout).setOnClickListener(this)
    }

    /**
     * Param fills these from the "comment_id", "dynamic_author" and "dynamic_anonymous" arguments.
     * isAuthor and isAnonymous decide reply targets, anonymous mode and whether the reply bar is
     * visible.
     */
    @JvmField
    var commentId: String? = null
    @JvmField
    var isAuthor: Boolean = false
    @JvmField
    var isAnonymous: Boolean = false
    /**
     * Set only by the detail observer, once an entity with an id arrives. Until then it is null,
     * and click handlers pass null names and ids.
     */
    private var comment: CommentReplyEntity? = null

    /**
     * refreshData starts the load whose results reach the observers registered in initView.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        refreshData()
    }

    class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            routes.let {
                val routeMeta = RouteMeta.of(RouteType.FRAGMENT, CommentDetailFragment::class.java, "liudao://comment/detail")
                it[routeMeta.path] = routeMeta
            }
        }
    }

    override fun initView() {
        super.initView()
        // Runs on every detail emission. An entity without an id does not replace the stored
        // comment, but the reply bar and hint are still recomputed from the last stored one.
        viewModel.detail.observe(this, object : Observer<CommentReplyEntity> {
            override fun onChanged(entity: CommentReplyEntity?) {
                if (entity?.id != null) {
                    // Own comments get title-bar resource 0 instead of the more icon.
                    comment = entity
                    (findCachedView(R.id.title_bar) as AppTitleBar)
                            .setRightImage3Resource(if (entity.is_self == 1)
                                0
                            else
                                R.drawable.ic_title_bar_more_dark)
                    bindComment(entity)
                }

                (findCachedView(R.id.fl_publish_reply) as FrameLayout).setVisible(
                        if (isAuthor)
                            isAuthor && comment?.is_self != 1
                        else
                            true
                )
                // For the dynamic's author the bar shows only when the comment is not their own;
                // for anyone else it always shows. The hint then uses the same target rule as
                // onClick, so it names the user that a reply from the bar goes to.
                var replyName = comment?.nickname
                if (!isAuthor && comment?.is_self == 1) {
                    //自己发表的评论，回复第一条回复的用户
                    val replyList = viewModel.items
                    if (replyList.isNotEmpty()) {
                        replyName = replyList[0].nickname
                    }
                }
                (findCachedView(R.id.tv_publish_reply) as TextView).hint = "回复 $replyName:"
            }
        })
        // The replyTitle text goes straight into the reply-count view.
        viewModel.replyTitle.observe(this@CommentDetailFragment, object : Observer<String> {
            override fun onChanged(msg: String?) {
                (findCachedView(R.id.tv_reply_count) as TextView).setText(msg)
            }
        })
        viewModel.newReply.observe(this, ReplyAddObserver())
        // Every message from the viewModel ends the loading indicator before the toast, so a
        // failed submit does not leave it showing.
        viewModel.messageLiveData.observe(this@CommentDetailFragment, object : Observer<String> {
            override fun onChanged(errMsg: String?) {
                hostActivity.hideLoading()
                UiUtils.showToast(hostContext, errMsg)
            }
        })
    }

    /**
     * Left empty; this page does nothing at that point.
     */
    override fun onPageLoaded() {
    }

    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_comment_detail
    }

    /**
     * The first call builds the adapter, layout manager, empty view and listeners. Later calls
     * only notify loadMoreAdapter, so the listeners are attached once.
     */
    override fun onRefreshed() {
        if (data == null) {
            data = ReplyAdapter(hostContext, viewModel.items,
                    R.layout.recycler_item_reply)
            initLinearLayoutManager(findCachedView(R.id.rv_reply_list) as RecyclerView, 1)
            // Wraps the reply adapter so that an empty list shows view_loading_data_empty with the
            // title "暂无回复".
            val emptyViewAdapter = object : EmptyViewAdapter(hostContext, data) {
                override fun onBind(holder: View) {
                    super.onBind(holder)
                    holder.let {
                        it.findViewById<TextView>(R.id.tv_empty_title).text = "暂无回复"
                    }
                }
            }
            emptyViewAdapter.setEmptyLayout(R.layout.view_loading_data_empty)
            setAdapter(emptyViewAdapter)
            data?.setShowAnonymous(isAnonymous)
            (findCachedView(R.id.rv_reply_list) as RecyclerView).adapter = loadMoreAdapter
            data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val replyEntity = data?.getItem(position)
                    val isSelf = replyEntity != null && replyEntity.is_self == 1
                    // Only the dynamic's author or the writer of this comment can answer a reply.
                    // Other viewers' taps are ignored unless the tapped reply is their own, which
                    // then reaches the toast below. For example, a non-author viewing someone
                    // else's comment who taps another user's reply gets no response.
                    if (!isAuthor && (comment == null || comment?.is_self != 1) && !isSelf) return

                    if (isSelf) {
                        UiUtils.showToast(hostContext, "无法回复自己的评论")
                        return
                    }

                    // Set up like the bottom-bar dialog but aimed at the tapped reply. It uses
                    // that reply's sex, its privacy_type 2 for the private check, and its id as
                    // the reply target.
                    val replyDialog = CommentReplyDialog(hostContext)
                            .buildDialog()
                            .setTargetUserId(replyEntity?.sex)
                            .setReplyMode(true)
                            .setPrivateChecked(replyEntity?.privacy_type == 2)
                            .setAnonymousMode(isAuthor && isAnonymous,
                                    comment?.privacy_type == 3)
                            .setHint("回复 ${if (replyEntity == null) null else replyEntity.nickname}:")
                            .setReplyListener(object : CommentReplyDialog.OnReplyListener {
                                override fun onReply(replyContent: String, privacyType: Int?, privacyMessage: Int?) {
                                    CommentInterceptor(hostContext).setCallback(object : InterceptorCallback {
                                        override fun onContinue() {
                                            hostActivity.showLoading()
                                            viewModel.submitReply(null, replyEntity?.id, replyContent, privacyType, privacyMessage)
                                        }
                                    })
                                }
                            })
                    replyDialog.show()

                    (findCachedView(R.id.appbar_layout) as FlingAppBarLayout).setExpanded(false)
                    // The app bar is collapsed first so the list has room to move. The scroll
                    // distance is the row's bottom minus the dialog view's top, both taken from
                    // index 1 of getScreenLocation. With 1200 for the row, height 150 and 1000 for
                    // the dialog, the list scrolls 350 and the row ends just above the dialog. The
                    // 400 ms delay lets the dialog show before its position is read.
                    val rootView = replyDialog.getDialogView()
                    // 弹窗显示后，把被点击的条目滚动到输入框上方
                    rootView.postDelayed(object : Runnable {
                        override fun run() {
                            (findCachedView(R.id.rv_reply_list) as RecyclerView).smoothScrollBy(0,
                                    view.getScreenLocation()[1] + view.height - rootView.getScreenLocation()[1],
                                    DecelerateInterpolator()
                            )
                        }
                    }, 400)
                }
            })
            // The more button reports a reply with business_type 3 and the reply's own id, user
            // and sex. Tapping a reply's user opens that profile without the interceptor used for
            // the comment author.
            data?.setListener(object : ReplyAdapter.ReplyListener {
                override fun onMoreClick(replyEntity: CommentReplyEntity) {
                    ActionSheet(hostContext).builder()
                            .addItem("匿名举报", "#333333", object : ActionSheet.ActionSheetListener {
                                override fun onItemClick(position: Int) {
                                    Router.getInstance()
                                            .buildRequest("liudao://complaint")
                                            .withInt("business_type", 3)
                                            .withString("business_id", replyEntity.id)
                                            .withString("user_id", replyEntity.user_id)
                                            .withInt("user_sex", replyEntity.sex)
                                            .setCallback(FragmentRouteCallback(this@CommentDetailFragment))
                                            .navigate()
                                }
                            })
                            .setCancelable(true)
                            .show()
                }

                override fun onUserClick(userId: String?) {
                    Router.getInstance()
                            .buildRequest("liudao://user/home")
                            .withString("user_id", userId)
                            .setCallback(FragmentRouteCallback(this@CommentDetailFragment))
                            .navigate()
                }
            })
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Copies the navigation arguments into the fragment's fields. It throws if the fragment has no
     * arguments bundle, and missing booleans read as false.
     */
    class Param : ParamBinder {
        override fun bindParam(target: Any) {
            val fragment = target as CommentDetailFragment
            val bundle = fragment.arguments
            fragment.commentId = bundle!!.getString("comment_id")
            fragment.isAuthor = bundle.getBoolean("dynamic_author")
            fragment.isAnonymous = bundle.getBoolean("dynamic_anonymous")
        }
    }

    /**
     * Runs on newReply: ends the loading state and shows the posted reply at the end of the list.
     */
    inner class ReplyAddObserver : Observer<CommentReplyEntity> {
        override fun onChanged(reply: CommentReplyEntity?) {
            hostActivity.hideLoading()
            reply?.let {
                // A reply posted with privacy_type 3 sets the stored comment's privacy_type to 3
                // as well, which later dialogs pass to setAnonymousMode.
                if (it.privacy_type == 3) {
                    comment?.privacy_type = 3
                }
                val list = viewModel.items
                // For example, with 9 replies loaded the new one is added at index 9. With 12
                // loaded the list stays at 12, and the scroll still goes to index 11.
                if (list.size < 10) {
                    list.add(it)//列表少于10条时才追加新回复
                }
                // The scroll is posted rather than run at once, so it runs on a later pass of the
                // view's message queue, after this notify call.
                loadMoreAdapter?.notifyDataSetChanged()
                (findCachedView(R.id.appbar_layout) as FlingAppBarLayout).setExpanded(false)
                (findCachedView(R.id.rv_reply_list) as RecyclerView)
                        .post(ScrollToLastRunnable(list))
            }
        }

        /**
         * Reads list.size only when it runs, so it targets the last row, including a reply just
         * appended.
         */
        inner class ScrollToLastRunnable(private val list: ArrayList<CommentReplyEntity>) : Runnable {

            override fun run() {
                (findCachedView(R.id.rv_reply_list) as RecyclerView).scrollToPosition(list.size - 1)
            }
        }
    }

    /**
     * Created lazily by findCachedView, keyed by view id, and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View>? = null
}
