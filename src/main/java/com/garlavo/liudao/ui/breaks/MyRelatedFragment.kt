/*
 * Shows a pull-to-refresh list of break submissions for one submit type, taken from the arguments
 * and handed to viewModel, whose items back a BreakSubmitAdapter. initView(bundle) wires
 * pull-to-refresh to refreshData, initData starts the first load with autoRefresh, onRefreshed
 * builds the adapter chain on the first result and only redraws it afterwards, and onPageLoaded
 * ends the refresh. Row callbacks open the album viewer, complaint page or user home, or send like
 * and appeal requests. Likes change the row entity in place at once. An appeal waits for
 * eventLiveData, which marks the item kept in submitEntity as appealed.
 */
package com.garlavo.liudao.ui.breaks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.BreakSubmitAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.BreakSubmitEntity
import com.garlavo.liudao.router.FragmentStarter
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.guard.UserHomeInterceptor
import com.renvafen.adapter.base.wrapper.EmptyViewAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog

class MyRelatedFragment : BaseListFragment<BreakSubmitPresenter, BreakSubmitAdapter>() {

    /**
     * Only the value 2 changes local behaviour, giving the empty-list title "暂无围观"; every other
     * value shows "暂无投稿".
     */
    private var submitType = 0

    override fun initView(bundle: Bundle?) {
        // getInt already yields 0 for a missing key, and the elvis operator covers a null
        // arguments bundle.
        submitType = arguments?.getInt("submit_type") ?: 0
        // The submit type passed in the arguments, 0 when none is given.
        viewModel.submitType = submitType

        val prLayout = requireView().findViewById<PullRefreshLayout>(R.id.pr_layout)
        // Each manual pull reloads through refreshData; the refresh indicator is closed later in
        // onPageLoaded.
        prLayout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        val prLayout = requireView().findViewById<PullRefreshLayout>(R.id.pr_layout)
        // Starts the first load without a user pull; requireView means this must run after the
        // view exists.
        prLayout.autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_break_related
    }

    /**
     * Row whose appeal was last confirmed, set in onOwnMenuClick and read when eventLiveData
     * fires; a second confirm before the first result arrives replaces it.
     */
    private var submitEntity: BreakSubmitEntity? = null

    override fun initView() {
        super.initView()

        // Success path of an appeal: closes the loading shown in onOwnMenuClick, marks the stored
        // row with appeal = 1 and redraws the list.
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, "已提交申诉")
            // When no appeal was confirmed, only the toast and redraw happen.
            submitEntity?.let {
                it.appeal = 1
            }
            loadMoreAdapter?.notifyDataSetChanged()
        })
        // Failure or message path; it must also dismiss the loading, or the dialog shown before
        // submitBreak stays up.
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun onRefreshed() {
        // data is null only on the first result, so the adapters and row listener are created once
        // per fragment instance.
        if (data == null) {
            data = BreakSubmitAdapter(context, viewModel.items, R.layout.recycler_item_break_submit)
            val rvMineRelated = requireView().findViewById<RecyclerView>(R.id.rv_break_submit)
            initLinearLayoutManager(rvMineRelated, LinearLayoutManager.VERTICAL)
            // Wraps the row adapter so an empty list shows view_loading_data_empty, titled
            // according to submitType.
            val emptyWrapperAdapter = object : EmptyViewAdapter(context, data) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = if (submitType == 2) "暂无围观" else "暂无投稿"
                }
            }
            emptyWrapperAdapter.setEmptyLayout(R.layout.view_loading_data_empty)
            setAdapter(emptyWrapperAdapter)
            // The list gets loadMoreAdapter from the base class; every later redraw in this class
            // notifies that same adapter.
            requireView().findViewById<RecyclerView>(R.id.rv_break_submit).adapter = loadMoreAdapter
            data?.listener = object : BreakSubmitAdapter.BreakSubmitListener {
                override fun onEvaluateClick(item: BreakSubmitEntity, position: Int) {

                }

                // The album viewer opens at the tapped position; the cast requires the parent
                // fragment to be a BaseFragment and throws otherwise.
                override fun onAlbumClick(albumEntities: ArrayList<AlbumListEntity>, position: Int) {
                    Router.getInstance()
                            .buildBundleRequest("liudao://album/view")
                            .withInt("album_position", position)
                            .withParcelableArrayList("album_list", albumEntities)
                            .setCallback(FragmentStarter(parentFragment as BaseFragment))
                            .navigate()
                }

                // Offers one action, an anonymous report, sent to the complaint route with
                // business_type 4 and the row's publish_id, user_id and sex.
                override fun onMoreClick(item: BreakSubmitEntity) {
                    ActionSheet(context)
                            .create()
                            .addItem("匿名举报", "#333333", object : ActionSheet.ActionSheetListener {
                                override fun onItemClick(position: Int) {
                                    Router.getInstance()
                                            .buildBundleRequest("liudao://complaint")
                                            .withInt("business_type", 4)
                                            .withString("business_id", item.publish_id)
                                            .withString("user_id", item.user_id)
                                            .withInt("user_sex", item.sex)
                                            .setCallback(PostEventRouter())
                                            .navigate()
                                }
                            })
                            .setCanceledOnTouchOutside(true)
                            .show()
                }

                override fun onReportClick(item: BreakSubmitEntity) {

                }

                // The interceptor gets the sex and anonymous flag, so it can act before the user
                // home page is opened.
                override fun onAvatarClick(item: BreakSubmitEntity) {
                    Router.getInstance()
                            .buildBundleRequest("liudao://user/home")
                            .withString("user_id", item.user_id)
                            .setInterceptor(UserHomeInterceptor(context, item.user_id, item.sex, item.anonymous))
                            .setCallback(PostEventRouter())
                            .navigate()
                }

                override fun onLikeClick(item: BreakSubmitEntity, view: View) {
                    // Own posts get a toast; for others the like goes ahead only when is_look is 1
                    // and is_praise is not 1, otherwise it returns silently.
                    if (item.is_self == 1) {
                        UiUtils.showToast(context, "你不能给自己点赞")
                    } else {
                        if (item.is_look != 1 || item.is_praise == 1) {
                            return
                        }
                        // Overlay the like animation on the like button, vertically centred on it
                        val location = view.getScreenLocation()
                        // The button must be a TextView with a left drawable. Example: a 40×40
                        // drawable gives a 40×50 overlay; on a 60 px tall button y = top + (60 −
                        // 50) / 2 = top + 5.
                        val drawable = (view as TextView).compoundDrawables[0]
                        val width = drawable.intrinsicWidth
                        val height = (drawable.intrinsicHeight * 1.25f).toInt()
                        val likeAnimView = LottieAnimationView(context)
                        likeAnimView.layoutParams = ViewGroup.LayoutParams(width, height)
                        likeAnimView.x = location[0].toFloat()
                        likeAnimView.y = (view.height - height) / 2 + location[1].toFloat()
                        likeAnimView.setAnimation("like_anim.json")
                        likeAnimView.imageAssetsFolder = "like_anim"
                        likeAnimView.playAnimation()
                        likeAnimView.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                // Removes the overlay when the animation ends so finished views do
                                // not pile up in the root layout.
                                mActivity.getRootLayout().removeView(likeAnimView)
                            }
                        })
                        mActivity.getRootLayout().addView(likeAnimView)
                        // Optimistic update: the request is sent and the row is marked liked with
                        // praise_num + 1 at once, without waiting for a result.
                        viewModel.likeBreak(item.publish_id)
                        item.is_praise = 1
                        item.praise_num = item.praise_num + 1
                        loadMoreAdapter?.notifyDataSetChanged()
                    }
                }

                // Own rows offer an appeal behind a confirm dialog; cancel does nothing.
                override fun onOwnMenuClick(item: BreakSubmitEntity) {
                    AlertDialog(context)
                            .create()
                            .setTitle("提示")
                            .setMessage("是否进行申诉")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    mActivity.showLoading()
                                    // The result comes back through eventLiveData or
                                    // messageLiveData, which both dismiss the loading shown here.
                                    viewModel.submitBreak(item.publish_id)
                                    submitEntity = item
                                }
                            })
                            .show()
                }

            }
        } else {
            // Later results only redraw the existing adapter chain built on viewModel.items.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Called after a page of data arrives; it stops the pull-to-refresh indicator started by
     * autoRefresh or a pull.
     */
    override fun onPageLoaded() {
        val prLayout = requireView().findViewById<PullRefreshLayout>(R.id.pr_layout)
        prLayout.finishRefresh()
    }

    companion object {
        /**
         * args should carry "submit_type", read in initView; without it the type defaults to 0.
         */
        fun newInstance(args: Bundle): MyRelatedFragment {
            val fragment = MyRelatedFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
