/*
 * Lets the user pick up to five cities from a two-level province and city tree and submits their
 * ids through the view model. initView observes the loaded tree, fills the province list and the
 * children of the view model's selected province, and builds both lists. Province clicks swap the
 * city list; city clicks add to selectedCities, which is shown in a three-column grid with an
 * empty view. Each adapter is built on the first call and only notified afterwards, while the
 * fragment edits its own lists in place. After updateRange, eventLiveData moves to the next login
 * step and messageLiveData shows a toast.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.ActiveCityAdapter2
import com.garlavo.liudao.adapter.CityTreeAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.garlavo.liudao.model.entity.CityListEntity
import com.garlavo.liudao.model.entity.CityTreeEntity
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_select_range.*

class SelectRangeFragment : LifecycleFragment<LoginViewModel>() {

    private var provinceAdapter: CityTreeAdapter? = null
    private var cityAdapter: CityTreeAdapter? = null

    // The province whose children currently fill cities; its id is compared on each click so that
    // tapping it again does nothing.
    private var selectedProvince: CityListEntity? = null
    private var selectedCityAdapter: ActiveCityAdapter2? = null
    private var emptyWrapperAdapter: EmptyViewAdapter? = null

    // Declared as val and only cleared and refilled, never reassigned, so the same list objects
    // stay passed to the adapters.
    private val provinces = arrayListOf<CityListEntity>()
    private val cities = arrayListOf<CityListEntity>()
    // Holds at most five entries with distinct city_id values, enforced by the city click handler;
    // its order is the order of the submitted ids.
    private val selectedCities = arrayListOf<ActiveCityEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_range
    }

    override fun setupViews(savedInstanceState: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)

        tv_right_title.setOnClickListener {
            hostActivity.showLoading()
            // comma separated ids of the chosen cities
            val builder = StringBuilder()
            // A separator goes in only once the builder holds text, so cities with ids 12 and 40
            // give "12,40".
            selectedCities.forEach {
                if (builder.toString().isEmpty()) {
                    builder.append(it.city_id)
                } else {
                    builder.append(",").append(it.city_id)
                }

            }
            viewModel.updateRange(builder.toString())
        }

        // The submit button's enabled state is refreshed whenever a child attaches to or detaches
        // from the selection grid, rather than at each add or remove; with nothing chosen it stays
        // disabled.
        RxRecyclerView.childAttachStateChangeEvents(rv_select_city).subscribe {
            tv_right_title.isEnabled = selectedCities.size > 0
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // The loading indicator shown here is dismissed by the city tree observer in initView.
        hostActivity.showLoading()

        viewModel.loadCityTree()
        viewModel.loadCityTreeWithLocation()

        // Called with the still-empty list so the grid and its empty view exist before any city is
        // chosen.
        setupSelectedCities(selectedCities)
    }

    override fun initView() {

        // Each emission rebuilds provinces and takes selectedProvince from the view model, so a
        // reload resets the province choice that clicks made.
        viewModel.getCityTree()?.observe(this, Observer<CityTreeEntity?> {
            hostActivity.dismissLoading()
            provinces.clear()
            it?.list?.let {
                if (it.isNotEmpty()) {
                    provinces.addAll(it)
                }
            }
            showProvinces(provinces)

            selectedProvince = viewModel.getSelectedCity()
            cities.clear()
            selectedProvince?.children?.let {
                if (it.isNotEmpty()) {
                    cities.addAll(it)
                }
            }
            setupCityList(cities)
        })

        // Fires after updateRange succeeds; navigation uses the cached login step.
        viewModel.eventLiveData.observe(this, Observer {
            hostActivity.dismissLoading()
            LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, hostActivity, this)
        })
        viewModel.messageLiveData.observe(this, Observer {
            hostActivity.dismissLoading()
            UiUtils.showToast(hostContext, it)
        })

    }

    private fun showProvinces(provinces: ArrayList<CityListEntity>) {
        // Adapter, layout manager and divider are set up once; adding the decoration again on
        // later calls would stack dividers.
        if (null == provinceAdapter) {
            provinceAdapter = CityTreeAdapter(hostContext, provinces, R.layout.recycler_item_city_tree)
            rv_province_list.layoutManager = LinearLayoutManager(hostContext)
            rv_province_list.addItemDecoration(DividerDecoration(
                    hostContext, 0, 1,
                    hostContext.resources.getColor(R.color.line_color)))
            rv_province_list.adapter = provinceAdapter
            provinceAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val clickedProvince = provinceAdapter?.getItem(position) as CityListEntity?
                    if (selectedProvince?.id == clickedProvince?.id) {
                        return
                    }
                    // The flags move the highlight from the old province to the new one before the
                    // adapter redraws.
                    selectedProvince?.isSelected = false
                    clickedProvince?.isSelected = true
                    provinceAdapter?.notifyDataSetChanged()
                    selectedProvince = clickedProvince
                    cities.clear()
                    selectedProvince?.children?.let {
                        if (it.isNotEmpty()) {
                            cities.addAll(it)
                        }
                    }
                    setupCityList(cities)
                }
            })
        } else {
            provinceAdapter?.notifyDataSetChanged()
        }
    }

    private fun setupCityList(cities: ArrayList<CityListEntity>) {
        if (null == cityAdapter) {
            cityAdapter = CityTreeAdapter(hostContext, cities, R.layout.recycler_item_city_tree)
            rv_city_list.layoutManager = LinearLayoutManager(hostContext)
            rv_city_list.addItemDecoration(DividerDecoration(
                    hostContext, 0, 1,
                    hostContext.resources.getColor(R.color.line_color)))
            rv_city_list.adapter = cityAdapter
            cityAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // at most five cities may be chosen
                    if (selectedCities.size < 5) {
                        val clickedCity = cityAdapter?.getItem(position) as CityListEntity?
                        if (selectedCities.any { it.city_id == clickedCity?.id }) {
                            UiUtils.showToast(hostContext, "已选城市已存在")
                            return
                        }
                        clickedCity?.isSelected = true
                        cityAdapter?.notifyDataSetChanged()
                        selectedCities.add(ActiveCityEntity(clickedCity?.id, clickedCity?.name))
                        setupSelectedCities(selectedCities)
                    } else {
                        UiUtils.showToast(hostContext, "最多只能选择5个城市")
                    }
                }

            })
        } else {
            cityAdapter?.notifyDataSetChanged()
        }
    }

    private fun setupSelectedCities(cities: ArrayList<ActiveCityEntity>) {

        if (selectedCityAdapter == null) {
            // The grid adapter is wrapped in EmptyViewAdapter, which shows the empty layout while
            // nothing is chosen, so later refreshes go through the wrapper.
            selectedCityAdapter = ActiveCityAdapter2(hostContext, cities, R.layout.recycler_item_selected_city)
            val layoutManager = GridLayoutManager(hostContext, 3)
            rv_select_city.layoutManager = layoutManager
            val width = ScreenUtils.getScreenWidth(hostContext)
            rv_select_city.addItemDecoration(CityGridItemDecoration(width))

            emptyWrapperAdapter = EmptyViewAdapter(hostContext, selectedCityAdapter)
            emptyWrapperAdapter?.setEmptyView(R.layout.layout_select_city_empty)
            rv_select_city.adapter = emptyWrapperAdapter
            // Removing a city clears the isSelected flag only among the children of the province
            // shown now; a city from another province keeps its flag.
            selectedCityAdapter?.setAction {
                selectedCities.remove(it)
                emptyWrapperAdapter?.notifyDataSetChanged()
                // unmark the removed city in the city list
                this.cities.firstOrNull { city ->
                    city.id == it.city_id
                }?.let {
                    it.isSelected = false
                }
                cityAdapter?.notifyDataSetChanged()
            }
        } else {
            emptyWrapperAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // spreads the selected cities over three columns of the screen width
    private class CityGridItemDecoration(private val screenWidth: Int) : RecyclerView.ItemDecoration() {

        /**
         * Offsets are set only for items with a fixed positive width. With screenWidth 1080,
         * childWidth 300 and margin 30: sum is 960, spanMargin is 60, and a third-column item gets
         * left 1080/3 - 30 - 300 = 30 (the nested subtraction reduces to this). A middle-column
         * item gets 60 - 30 = 30, and a first-column item gets margin, 30. All division is
         * integer.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val childWidth = view.layoutParams.width
            if (childWidth > 0) {
                val position = parent.getChildLayoutPosition(view)
                val margin = ScreenAdapter.adaptWidth(30)
                val sum = (childWidth * 3) + (margin * 2)
                val spanMargin = (screenWidth - sum) / 2
                if (position % 3 == 0) {
                    outRect.left = margin
                } else if ((position + 1) % 3 == 0) {
                    outRect.left = spanMargin - (spanMargin - (screenWidth / 3 - margin - childWidth))
                } else {
                    outRect.left = spanMargin - (screenWidth / 3 - margin - childWidth)
                }
                // Every item gets the same scaled top gap, which spaces the rows.
                outRect.top = ScreenAdapter.adaptHeight(24)
            }
        }
    }

    class Route : RouteRegister {
        override fun registerRoute(mapping: MutableMap<String, RouteMeta>) {
            // The router finds this fragment under the path stored as the map key.
            val meta = RouteMeta.of(RouteType.FRAGMENT, SelectRangeFragment::class.java, "liudao://select/range")
            mapping[meta.path] = meta
        }
    }
}
