/*
 * Shows the user's selectable background images in a vertical list and lets the user set one as
 * the background. initData starts loading through the view model. Results come back through three
 * LiveData streams observed in initView: the list itself, a success event and an error message.
 * Tapping a row opens an action sheet whose single item calls selectBackground with the tapped
 * entry and the whole list. The loading indicator shown there is hidden by either the success
 * observer or the message observer.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.garlavo.liudao.R
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.adapter.UserBgAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.UserBgListEntity
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import kotlinx.android.synthetic.main.fragment_edit_bg.*

class EditBgFragment: LifecycleFragment<UserBackgroundViewModel>() {

    class Route: RouteRegistry {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            var routeMeta = RouteMeta.of(RouteType.FRAGMENT, EditBgFragment::class.java,
                    "liudao://edit/bg")
            map[routeMeta.path] = routeMeta
        }
    }

    // Single list instance handed to the adapter on first display; later loads clear and refill it
    // in place instead of replacing it.
    private val bgList = ArrayList<UserBgListEntity>()
    private var adapter: UserBgAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_edit_bg

    override fun initView() {
        viewModel.bgList.observe(this, Observer { list ->
            bgList.clear()
            bgList.addAllIfNotEmpty(list)
            showData(bgList)
        })

        viewModel.eventLiveData.observe(this, Observer {
            baseActivity.hideLoading()
            UiUtils.showToast(context, "设置成功")
            adapter?.notifyDataSetChanged()
        })

        viewModel.messageLiveData.observe(this, Observer { message ->
            baseActivity.hideLoading()
            UiUtils.showToast(context, message)
        })
    }

    override fun setupView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { view -> goBack() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        viewModel.loadBgList()
    }

    // The first call builds the adapter, layout manager and click action; later calls only ask the
    // existing adapter to redraw.
    private fun showData(list: ArrayList<UserBgListEntity>) {
        if (adapter == null) {
            adapter = UserBgAdapter(context, list, R.layout.recycler_item_user_bg)
            rv_bg_list.layoutManager = LinearLayoutManager(context)
            rv_bg_list.adapter = adapter
            adapter?.setClickAction { entity ->
                ActionSheet(context).builder().addItem("设为背景图", "#333333", { position ->
                    baseActivity.showLoading()
                    viewModel.selectBackground(entity, bgList)
                }).setCancelable(true).show()

            }
        } else {
            adapter?.notifyDataSetChanged()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
