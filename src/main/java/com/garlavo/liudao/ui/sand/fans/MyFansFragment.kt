/*
 * Shows a vertical list of users from FansListViewModel, with pull-to-refresh, navigation to a
 * tapped user's home page, and a follow toggle that plays a Lottie overlay animation. The first
 * lazy load starts an automatic refresh, and each finished refresh calls onRefreshed. On the first
 * call onRefreshed builds the adapter chain, where the user adapter is wrapped by an empty-view
 * adapter, which is wrapped by the load-more adapter; after that it only notifies loadMoreAdapter.
 * onPageLoaded ends the pull-refresh indicator, and messages from the view model are shown as
 * toasts. The nested Route class registers this fragment under its route path.
 */
package com.garlavo.liudao.ui.sand.fans

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.UserListAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.model.entity.UserListEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recycler.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_my_fans.*

/**
 * Description:粉丝列表
 */
class MyFansFragment : BaseListFragment<FansListViewModel, UserListAdapter>() {


    // Wires back navigation and makes every pull gesture call refreshData from the base class; its
    // results come back through onRefreshed and onPageLoaded.
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.
                setLeftLayoutClickListener(View.OnClickListener {
             pop()
        })
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.messageLiveData.observe(this, Observer<String> { message ->
            UiUtils.showToast(context, message)
        })
    }

    // autoRefresh shows the indicator and fires onRefresh, so the first data arrives through the
    // same refreshData path as a manual pull.
    override fun onLazyLoad(savedInstanceState: Bundle?) {
        super.onLazyLoad(savedInstanceState)
        pr_layout.autoRefresh()
    }

    // A null adapter marks the first refresh; the adapter, layout manager, divider and listeners
    // are set up only then, so later refreshes do not add them again.
    override fun onRefreshed() {
        if (getAdapter() == null) {
            setAdapter( UserListAdapter(context,viewModel.items,R.layout.recycler_item_user_linear))
            initLinearLayoutManager(rv_user_list,LinearLayoutManager.VERTICAL)
            // The divider is one pixel high in line_color and is indented by a width adapted from
            // 40 design units.
            var rvDecoration = DividerDecoration(context, 0, 1,context.resources.getColor(R.color.line_color))
            rvDecoration.setMargin(ScreenAdapter.adaptWidth(40))
            rv_user_list.addItemDecoration(rvDecoration)
            val emptyViewAdapter = object : EmptyViewAdapter(context, getAdapter()) {
                override fun onEmptyViewCreated(emptyView: View) {
                    super.onEmptyViewCreated(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.setText("暂无数据")
                }
            }
            emptyViewAdapter.setEmptyLayout(R.layout.view_loading_data_empty)
            initLoadMoreAdapter(emptyViewAdapter)

            // The recycler gets the outermost adapter, so later data changes are notified on
            // loadMoreAdapter rather than on the inner UserListAdapter.
            rv_user_list.adapter = loadMoreAdapter
            // A tap reads the UserListEntity at that position and opens the user home route with
            // its user_id; a null entity passes a null id.
            getAdapter()?.setItemClickListener { view: View, position: Int ->
                var entity = getAdapter()?.getItem(position) as UserListEntity?
                Router.getInstance().build("liudao://user/home")
                        .withString("user_id",entity?.user_id)
                        .navigator(FragmentRouter(this))
                        .navigate()
            }
            getAdapter()?.setItemClickListener(object : UserListAdapter.LikeClickListener {
                override fun onLikeClick(item: UserListEntity, view: View) {
                    // The request is built from the old state, passing 2 when the item is
                    // currently followed and 1 otherwise; the local flag is then flipped without
                    // waiting for a result.
                    viewModel.followViewModel.follow(item.user_id,if (item.is_focus==1) 2 else 1)
                    item.is_focus = if (item.is_focus==1) 0 else 1
                    // Only a change to followed plays the animation; unfollowing just redraws the
                    // list.
                    if (item.is_focus==1) {
                        var loc = view.getScreenLocation()
                        view.visibility = View.INVISIBLE
                        val drawable = (view as ImageView).drawable
                        // The overlay is three times the icon drawable's size and is shifted left
                        // and up by half the size difference so that it centers on the icon. For
                        // example, a 40px drawable in a 40px view gives a 120px overlay and an
                        // offset of (120-40)/2 = 40.
                        var imgWidth = drawable.intrinsicWidth * 3
                        var imgHeight = drawable.intrinsicHeight * 3
                        var offsetW = (imgWidth-(view as ImageView).width) / 2
                        var offsetH = (imgHeight-(view as ImageView).height) / 2
                        val lotView = LottieAnimationView(context)
                        lotView.layoutParams = ViewGroup.LayoutParams(imgWidth, imgHeight)
                        lotView.x = loc[0].toFloat() - offsetW
                        lotView.y = loc[1].toFloat() - offsetH
                        lotView.setAnimation("user_like.json")
                        lotView.setImageAssetsFolder("user_like")
                        lotView.playAnimation()
                        lotView.addAnimatorListener(object : AnimatorListenerAdapter() {
                            // When the animation ends, the hidden icon is shown again, the list
                            // redraws to show the new follow state, and the overlay is removed
                            // from the activity content layout.
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                (view as ImageView).visibility = View.VISIBLE
                                loadMoreAdapter?.notifyDataSetChanged()
                                mActivity.getContentLayout().removeView(lotView)
                            }
                        })
                        // The overlay is added to the activity content layout, where its x and y
                        // come from the icon's screen location.
                        mActivity.getContentLayout().addView(lotView)
                    } else {
                        loadMoreAdapter?.notifyDataSetChanged()
                    }
                }
            })
        } else {
            // Later refreshes reuse the existing adapter chain and only redraw it through the
            // outermost adapter.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId() = R.layout.fragment_my_fans

    override fun onPageLoaded() {
        pr_layout.finishRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Route : RouteRegistry{
        override fun registerRoute(routes: MutableMap<String, RouteMeta>?) {
            // Maps the route path to this fragment class; the non-null assertion throws if the
            // registry passes a null map.
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, MyFansFragment::class.java, "liudao://mine/fans");
            routes!!.put(routeMeta.getPath(), routeMeta);
        }
    }

}
