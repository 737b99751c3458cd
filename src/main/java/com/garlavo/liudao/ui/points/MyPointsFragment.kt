package com.garlavo.liudao.ui.points

import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.adapter.PointsGoodsAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.CustomActionDialog
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.router.Router
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AppTitleBar

/**
 * 我的积分
 */
class MyPointsFragment : BaseListFragment<PointsGoodsListPage, PointsGoodsAdapter>() {

    class Route : RouteRegister {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            // The router path string becomes the map key, so another fragment registered with the
            // same path would replace this one.
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, MyPointsFragment::class.java, "liudao://integral")
            map[routeMeta.getPath()] = routeMeta
        }
    }

    override fun initViews(bundle: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener {
            pop()
        }
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setRightTitleClickListener {
            Router.getInstance()
                    .buildRequest("liudao://points/bill")
                    .withNavigator(FragmentRouter(this))
                    .start()
        }
        requireView().findViewById<TextView>(R.id.tv_points_help).setOnClickListener {
            Router.getInstance()
                    .buildBundleRequest("liudao://web")
                    .withString("url", "https://h.points.example/app/#/article/integral")
                    .withNavigator(FragmentRouter(this))
                    .start()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_points
    }

    override fun loadInitialData(bundle: Bundle?) {
        super.loadInitialData(bundle)
        refreshData()
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        val entity = LocalDataCache.userInfoEntity
        val tvPointsHelp = requireView().findViewById<TextView>(R.id.tv_points_help)
        // A null user or attribute is not in 3..4, so the help link stays visible.
        val isDisplay = entity?.attribute in 3..4
        tvPointsHelp.setVisible(!isDisplay)
        val integer = entity?.integral
        // A null integral is formatted as the text "null".
        requireView().findViewById<TextView>(R.id.tv_user_points).text = String.format("当前积分%1\$s", integer)
    }

    override fun initView() {
        super.initView()
        // An exchange event closes the loading dialog and reloads the list so the shown goods stay
        // current.
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, getString(R.string.points_exchange_success))
            refreshData()
        })
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun onRefreshed() {
        // The list is built only on the first refresh; later refreshes just redraw, so decorations
        // and adapters are not stacked twice.
        if (getData() == null) {
            val entities = viewModel.getItems()
            setData(PointsGoodsAdapter(context, entities, R.layout.recycler_item_points_goods))
            initLinearLayoutManager(requireView().findViewById(R.id.rv_goods_list), 1)
            requireView().findViewById<RecyclerView>(R.id.rv_goods_list).addItemDecoration(DividerDecoration(context, 0, 1,
                    context.resources.getColor(R.color.line_color)))
            // Adds a 40-unit gap above every item except the first; positions at or beyond the
            // goods count (such as a footer or the empty view) get no gap.
            requireView().findViewById<RecyclerView>(R.id.rv_goods_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val position = parent.getChildLayoutPosition(view)
                    val dividerHeight = ScreenAdapter.adaptHeight(40)
                    // With no data yet the count falls back to 0, so no offset is applied.
                    if (position > 0 && position < (getData()?.getItemCount() ?: 0)) {
                        outRect.top = dividerHeight
                    }
                }
            })
            // Wraps the goods adapter so an empty list shows the placeholder layout instead of a
            // blank list.
            val emptyViewAdapter = object : EmptyViewAdapter(context, getData()) {
                override fun onBindEmptyView(view: View) {
                    super.onBindEmptyView(view)
                    val tvEmptyTitle = view.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无兑换商品"
                }
            }
            emptyViewAdapter.setEmptyView(R.layout.view_loading_data_empty)
            setAdapter(emptyViewAdapter)
            // The load-more adapter, not the goods adapter, is what the RecyclerView shows, so
            // redraws go through it.
            requireView().findViewById<RecyclerView>(R.id.rv_goods_list).adapter = getLoadMoreAdapter()
            getData()?.setOnItemClick { item ->
                CustomActionDialog(context)
                        .builder()
                        .setMessage(getString(R.string.points_exchange_dialog_tips))
                        .setPositiveButton(getString(R.string.confirm)) {
                            // The loading dialog stays up until the view model sends an event or a
                            // message, and both observers dismiss it.
                            mActivity.showLoading()
                            viewModel.loadGoods(item.goods_id)
                        }
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
        } else {
            getLoadMoreAdapter()?.notifyDataSetChanged()
        }
    }

    override fun onPageLoaded() {
    }
}
