/*
 * A screen for editing a person's activity range: the user picks up to five cities from a
 * province-to-city tree, and the picks show in a three-column grid. initView observes the view
 * model's city tree; when it arrives, the province list and the first province's cities are filled
 * in. initData starts that load and seeds the selection from the cached user info. The three lists
 * are shared with their adapters and changed in place, then refreshed with notifyDataSetChanged.
 * Saving shows a loading state until eventLiveData closes the screen or messageLiveData shows a
 * toast.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.ActiveCityAdapter2
import com.garlavo.liudao.adapter.CityTreeAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.garlavo.liudao.model.entity.CityListEntity
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recycler.BaseRecyclerAdapter
import com.renvafen.adapter.recycler.base.ItemViewHolder
import com.renvafen.adapter.recycler.wrapper.EmptyViewAdapter
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AppTitleBar

/**
 * 编辑活动范围
 */
class EditRangeFragment : LifecycleFragment<CityViewModel>() {

    /**
     * Adapters stay null until their show method first runs; null is what tells those methods to
     * build the RecyclerView instead of just refreshing it.
     */
    private var provinceAdapter: CityTreeAdapter? = null
    /**
     * Position of the highlighted province, used to clear its highlight when another is tapped;
     * starts at 0, matching the default of showing the first province's cities.
     */
    private var provinceIndex: Int = 0
    private var cityAdapter: CityTreeAdapter? = null

    private var selectedCityAdapter: ActiveCityAdapter2? = null

    /**
     * This wrapper, not selectedCityAdapter, is attached to the grid, so refreshes of the
     * selection go through it.
     */
    private var emptyWrapperAdapter: EmptyViewAdapter? = null
    /**
     * The adapters are built from these list instances, and the lists are only cleared and
     * refilled, never reassigned.
     */
    private val provinces = ArrayList<CityListEntity>()
    private val cities = ArrayList<CityListEntity>()
    private val selectedCities = ArrayList<ActiveCityEntity>()

    /**
     * First call builds the list and its click handler; later calls only refresh it.
     */
    private fun showProvinceList(provinces: ArrayList<CityListEntity>) {
        if (provinceAdapter == null) {
            provinceAdapter = CityTreeAdapter(hostContext, provinces, R.layout.recycler_item_city_tree)
            requireView().findViewById<RecyclerView>(ViewIds.id.rv_province_list).layoutManager = LinearLayoutManager(hostContext)
            requireView().findViewById<RecyclerView>(ViewIds.id.rv_province_list).addItemDecoration(DividerDecoration(hostContext, 0, 1, hostContext.resources.getColor(R.color.line_color)))
            requireView().findViewById<RecyclerView>(ViewIds.id.rv_province_list).adapter = provinceAdapter
            provinceAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val item = provinceAdapter?.getItem(position)
                    // The old highlight is cleared before the new one is set, so tapping the same
                    // province leaves it highlighted.
                    provinceAdapter?.getItem(provinceIndex)?.isSelected = false
                    item?.isSelected = true
                    provinceAdapter?.notifyDataSetChanged()

                    provinceIndex = position
                    // An empty or null children list leaves the city column empty.
                    cities.clear()
                    val children = item?.children
                    if (children != null && children.isNotEmpty()) {
                        cities.addAll(children)
                    }
                    showCityList(cities)
                }
            })
        } else {
            provinceAdapter?.notifyDataSetChanged()
        }
    }

    private fun showCityList(cities: ArrayList<CityListEntity>) {
        if (cityAdapter == null) {
            cityAdapter = CityTreeAdapter(hostContext, cities, R.layout.recycler_item_city_tree)
            requireView().findViewById<RecyclerView>(ViewIds.id.rv_city_list).layoutManager = LinearLayoutManager(hostContext)
            requireView().findViewById<RecyclerView>(ViewIds.id.rv_city_list).addItemDecoration(DividerDecoration(hostContext, 0, 1, hostContext.resources.getColor(R.color.line_color)))
            requireView().findViewById<RecyclerView>(ViewIds.id.rv_city_list).adapter = cityAdapter
            // A tap adds a city only while fewer than five are selected; at five, every tap just
            // shows a toast.
            cityAdapter?.setOnItemClickListener { _, position ->
                if (selectedCities.size < 5) {
                    val item = cityAdapter?.getItem(position)
                    // Cities are matched by item id against city_id, so a city already chosen,
                    // even from the cached list, is refused before it is highlighted.
                    if (selectedCities.any { item?.id == it.city_id }) {
                        UiUtils.showToast(hostContext, "已选城市已存在")
                        return@setOnItemClickListener
                    }
                    item?.isSelected = true
                    cityAdapter?.notifyDataSetChanged()
                    selectedCities.add(ActiveCityEntity(item?.id, item?.name))
                    showSelectedCityList(selectedCities)
                } else {
                    UiUtils.showToast(hostContext, "最多只能选择5个城市")
                }
            }
        } else {
            cityAdapter?.notifyDataSetChanged()
        }
    }

    private fun showSelectedCityList(selectedCities: ArrayList<ActiveCityEntity>) {
        if (selectedCityAdapter == null) {
            selectedCityAdapter = ActiveCityAdapter2(hostContext, selectedCities, R.layout.recycler_item_selected_city)
            // Three columns, which GridSpacingDecoration's position % 3 math assumes.
            val gridLayoutManager = GridLayoutManager(hostContext, 3)
            requireView().findViewById<RecyclerView>(ViewIds.id.rv_select_city).layoutManager = gridLayoutManager
            val screenWidth = ScreenUtils.getScreenWidth(hostContext)
             requireView().findViewById<RecyclerView>(ViewIds.id.rv_select_city).addItemDecoration(GridSpacingDecoration(screenWidth))
            // The cast lets the typed adapter fit EmptyViewAdapter's parameter; the empty layout
            // shows while selectedCities is empty.
            emptyWrapperAdapter = EmptyViewAdapter(hostContext, selectedCityAdapter as RecyclerView.Adapter<ItemViewHolder>)
            emptyWrapperAdapter?.setEmptyLayout(R.layout.layout_select_city_empty)
            requireView().findViewById<RecyclerView>(ViewIds.id.rv_select_city).adapter = emptyWrapperAdapter

            // Removing a chip clears the highlight only in the cities currently listed, so a city
            // from another province is not found here.
            selectedCityAdapter?.setAction {
                selectedCities.remove(it)
                emptyWrapperAdapter?.notifyDataSetChanged()

                cities.find { item -> item.id == it.city_id }?.isSelected = false
                cityAdapter?.notifyDataSetChanged()
            }
        } else {
            emptyWrapperAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar).setLeftLayoutClickListener { goBack() }
        // The right title is the save button. Loading stays visible until eventLiveData or
        // messageLiveData reports back.
        requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar).setRightTitleClickListener {
            // Saving an empty selection is refused with a toast.
            if (selectedCities.size == 0) {
                UiUtils.showToast(hostContext, "请选择城市")
            } else {
                hostActivity.showLoading()
                viewModel.saveAppearCities(selectedCities)
            }
        }
    }

    /**
     * Spaces grid items of fixed width across totalWidth, given as the screen width.
     */
    class GridSpacingDecoration(private val totalWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val childWidth = view.layoutParams.width
            // Items whose width is match_parent or wrap_content (zero or negative values) get no
            // offsets.
            if (childWidth > 0) {
                val childPosition = parent.getChildLayoutPosition(view)
                val spaceHorData = ScreenAdapter.adaptWidth(30)
                // Example, taking the adapted spacing s as 30: totalWidth 1080 and childWidth 300
                // give tempWidth 1080 - (900 + 60) = 120 and realSpaceHorData 60.
                val tempWidth = totalWidth - (childWidth * 3 + spaceHorData * 2)
                val realSpaceHorData = tempWidth / 2

                // Column is position % 3. In the example, column 0 gets left 30; column 2 reduces
                // to totalWidth / 3 - s - childWidth = 360 - 30 - 300 = 30; column 1 gets 60 - 30
                // = 30.
                if (childPosition % 3 == 0) {
                    outRect.left = spaceHorData
                } else if ((childPosition + 1) % 3 == 0) {
                    outRect.left = realSpaceHorData - (realSpaceHorData - (totalWidth / 3 - spaceHorData - childWidth))
                } else {
                    outRect.left = realSpaceHorData - (totalWidth / 3 - spaceHorData - childWidth)
                }

                // Every item gets the same top gap, including the first row.
                outRect.top = ScreenAdapter.adaptHeight(24)
            }
        }
    }

    /**
     * The tree loads asynchronously, but the selected grid is shown at once from the cache, so it
     * can appear before the province lists.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        viewModel.loadCityTree()

        // With no cached user info or appears, nothing is added and the empty layout shows.
        LocalDataCache.userInfoEntity?.appears?.let {
            selectedCities.addAll(it)
        }
        showSelectedCityList(selectedCities)
    }

    override fun initView() {
        // Each emission rebuilds the province list and resets the city column to the first
        // province's children.
        viewModel.cityTree.observe(this, Observer {
            provinces.clear()
            val list = it?.list
            if (list != null && list.isNotEmpty()) {
                provinces.addAll(list)
            }
            showProvinceList(provinces)
            cities.clear()
            // With no provinces, the city list stays empty.
            if (provinces.size > 0) {
                val children = provinces[0].children
                if (children != null && children.isNotEmpty()) {
                    cities.addAll(children)
                }
            }
            showCityList(cities)
        })

        // Any event counts as a successful save: the loading state is hidden and the screen
        // closes; its value is not read.
        viewModel.eventLiveData.observe(this, Observer {
            hostActivity.hideLoading()

            goBack()
        })

        // Hides loading and shows the message as a toast, leaving the screen open.
        viewModel.messageLiveData.observe(this, Observer {
            hostActivity.hideLoading()

            UiUtils.showToast(hostContext, it)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_range
    }

    /**
     * Registers this fragment under its route path as a FRAGMENT route.
     */
    class Route : RouteRegistry {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT, EditRangeFragment::class.java, "liudao://edit/range").let {
                routeMap[it.path] = it
            }
        }
    }

}
