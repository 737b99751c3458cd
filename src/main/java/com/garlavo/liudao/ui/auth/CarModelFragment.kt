package com.garlavo.liudao.ui.auth

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.adapter.CarListAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.CarBrandEntity
import com.garlavo.liudao.model.entity.CarListEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.router.ParamBinder
import com.renvafen.router.Router
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_car_model.*

/*
 * 选择汽车型号
 */
class CarModelFragment : LifecycleFragment<AuthViewModel>() {
    // The adapter is given this same list instance, so clearing and refilling it and then
    // notifying the adapter updates the rows without building a new adapter.
    private val carList = ArrayList<CarListEntity>()
    private var adapter: CarListAdapter? = null

    @JvmField
    var carBrand: CarBrandEntity? = null

    override fun getLayoutId(): Int = R.layout.fragment_car_model

    override fun loadData(arguments: Bundle?) {
        super.loadData(arguments)
        // If no brand was bound, the safe call passes null as the brand id.
        viewModel.loadCarList(carBrand?.brand_id)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        Router.getInstance().inject(this)
    }

    override fun initObserver() {
        // carListData is nullable; when it is null no observer is registered and the list stays
        // empty.
        viewModel.carListData?.observe(this) {
            // The list is cleared first so that each emission replaces the shown models instead of
            // appending to them.
            carList.clear()
            carList.addAllIfNotEmpty(it)
            setupCarList(carList)
        }
        viewModel.messageLiveData.observe(this) {
            UiUtils.showToast(mContext, it)
        }
    }

    private fun setupCarList(carList: ArrayList<CarListEntity>) {
        // The adapter, layout manager and divider decoration are set up only on the first
        // emission. Later emissions just notify, so the divider is never added twice.
        if (adapter == null) {
            adapter = CarListAdapter(mContext, carList, R.layout.recycler_item_car_model)
            rv_car_list.layoutManager = LinearLayoutManager(mContext)
            rv_car_list.addItemDecoration(DividerDecoration(mContext, 0, 1, mContext.resources.getColor(R.color.line_color)))
            rv_car_list.adapter = adapter
            adapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    Router.getInstance().newRequest("liudao://car/proof")
                            .withParcelable("car_brand", carBrand)
                            .withParcelable("car_model", adapter?.getItem(position))
                            .navigator(FragmentRouter(this@CarModelFragment))
                            .navigate()
                }
            })
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Param: ParamBinder {
        override fun bindParam(`object`: Any?) {
            val carModelFragment = `object` as CarModelFragment
            // The `!!` throws if the fragment was created without an arguments bundle.
            carModelFragment.carBrand = carModelFragment.arguments!!.getParcelable("car_brand")
        }
    }

    class Route: RouteRegistry {
        override fun registerRoute(router: MutableMap<String, RouteMeta>) {
            // The path string is both the map key and the address other screens request.
            val route = RouteMeta.of(RouteType.FRAGMENT, CarModelFragment::class.java, "liudao://car/model")
            router[route.path] = route
        }
    }
}
