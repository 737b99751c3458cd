/*
 * Lets the user pick a city from a four-column hot-city grid or a province list with its cities,
 * all filled from the view model's city tree. A tap finishes at once only when canSelectCity
 * allows it. Otherwise an unlock dialog opens and the city is kept in selectedCity. The privilege
 * or payment observers later finish with that stored city. Finishing swaps the sticky
 * SelectPoiEvent for a sticky SelectCityEvent and pops. Tapping the location name does the
 * reverse. Location updates arrive as UpLocationEvent on RxBus, and the subscription is dropped in
 * onDestroyView.
 */
package com.garlavo.liudao.ui.sand.city

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.CityListAdapter
import com.garlavo.liudao.adapter.CityTreeAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.SelectCityEvent
import com.garlavo.liudao.event.SelectPoiEvent
import com.garlavo.liudao.event.UpLocationEvent
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.model.entity.CityListEntity
import com.garlavo.liudao.model.entity.CityTreeEntity
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.CustomActionDialog
import com.garlavo.liudao.widget.DividerDecoration
import com.garlavo.liudao.widget.PayDialog
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_select_city.*
import java.util.ArrayList

class SelectCityFragment : LifecycleFragment<CityTreeViewModel>(), View.OnClickListener {

    /**
     * Backing list given to cityAdapterHot when it is built; it is cleared and refilled in place
     * so the adapter keeps seeing the same instance.
     */
    private val hotCityList: ArrayList<CityListEntity> = ArrayList()

    /**
     * Same in-place rule as hotCityList, shared with provinceAdapter.
     */
    private val provinceList: ArrayList<CityListEntity> = ArrayList()
    private var cityAdapterHot: CityListAdapter? = null
    private var provinceAdapter: CityTreeAdapter? = null
    private var cityAdapter: CityTreeAdapter? = null
    /**
     * Index of the province whose isSelected flag was last set, so the next tap can clear it; it
     * starts at 0, the province whose cities are shown after loading.
     */
    private var selectedPosition = 0

    /**
     * Cities of the currently shown province, shared with cityAdapter and refilled on each tree
     * load and each province tap.
     */
    private val cityList: ArrayList<CityListEntity> = ArrayList()

    // City waiting for an unlock before it can be selected
    private var selectedCity: CityListEntity? = null

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_start_location -> {
                // Opens the system permission settings page rather than requesting the permission
                // in place.
                XXPermissions.gotoPermissionSettings(mContext)
            }
            R.id.tv_again_location -> {
                // Only shows placeholder text; the real name comes back through the
                // UpLocationEvent subscriber.
                tv_location_name.text = "定位中..."
                RxBus.getDefault().post("again_location")
            }
            R.id.tv_location_name -> {
                val poiName = LiuDaoApplication.instance.poiName
                // The city event is removed first so listeners see only the POI choice; the new
                // event carries just the name.
                RxBus.getDefault().removeStickyEvent(SelectCityEvent::class.java)
                RxBus.getDefault().postSticky(SelectPoiEvent(poiName, null, null, null))
                pop()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the subscriptions registered with this fragment as key in subscribeEvents.
        RxBus.getDefault().unregister(this)
    }

    /**
     * The first call builds the adapter around the passed list and wires the click; later calls
     * only refresh, because the list was already changed in place.
     */
    private fun renderProvinces(provinceList: ArrayList<CityListEntity>) {
        if (provinceAdapter == null) {
            provinceAdapter = CityTreeAdapter(mContext, provinceList, R.layout.recycler_item_city_tree)
            rv_province_list.layoutManager = LinearLayoutManager(mContext)
            val decoration = DividerDecoration(mContext,
                    0,
                    1,
                    mContext.resources.getColor(R.color.line_color)
            )
            rv_province_list.addItemDecoration(decoration)
            rv_province_list.adapter = provinceAdapter
            provinceAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val data = provinceAdapter?.getItem(position) as CityListEntity?
                    provinceAdapter?.getItem(selectedPosition)?.isSelected = false
                    data?.isSelected = true
                    provinceAdapter?.notifyDataSetChanged()
                    selectedPosition = position
                    cityList.clear()
                    // A province with null or empty children leaves cityList empty, so the city
                    // column shows nothing.
                    data?.children?.takeIf { it.isNotEmpty() }?.let { cityList.addAll(it) }
                    renderCities(cityList)
                }
            })
        } else {
            provinceAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Same build-once, refresh-later pattern as renderProvinces, over cityList.
     */
    private fun renderCities(cityList: ArrayList<CityListEntity>) {
        if (cityAdapter == null) {
            cityAdapter = CityTreeAdapter(mContext, cityList, R.layout.recycler_item_city_tree)
            rv_city_list.layoutManager = LinearLayoutManager(mContext)
            val decoration = DividerDecoration(mContext,
                    0,
                    1,
                    mContext.resources.getColor(R.color.line_color)
            )
            rv_city_list.addItemDecoration(decoration)
            rv_city_list.adapter = cityAdapter
            cityAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val data = cityAdapter?.getItem(position) as CityListEntity?
                    if (canSelectCity(data)) {
                        finishWithCity(data)
                    }
                }
            })
        } else {
            cityAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        tv_again_location.setOnClickListener(this)
        tv_location_name.setOnClickListener(this)
        tv_start_location.setOnClickListener(this)
    }


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        val areaCode = LiuDaoApplication.instance.cityName
        // Shows "未知" when the application has no city name.
        tv_select_city.text = String.format("当前:%1\$s", areaCode ?: "未知")

        val poiName = LiuDaoApplication.instance.poiName
        // The location name shows only for a non-empty POI and the permission link only otherwise.
        // The again button needs just non-null, so an empty string shows both the link and the
        // button.
        tv_location_name.setVisible(!poiName.isNullOrEmpty())
        tv_location_name.text = poiName
        tv_start_location.setVisible(poiName.isNullOrEmpty())
        tv_start_location.text = "去开启定位权限"

        tv_again_location.setVisible(poiName != null)

        // The result arrives in the cityTreeData observer set up in initObserver.
        viewModel.loadCityTree()
    }

    override fun initObserver() {
        // Rebuilds all three lists from one tree; the city column defaults to the first province's
        // children, matching selectedPosition 0.
        viewModel.cityTreeData.observe(this, Observer<CityTreeEntity> {
            it?.apply {
                hotCityList.clear()
                this.hot_city.takeIf { !it.isNullOrEmpty() }?.let { hotCityList.addAll(it) }
                renderHotCities(hotCityList)
                provinceList.clear()
                this.list.takeIf { !it.isNullOrEmpty() }?.let { provinceList.addAll(it) }
                renderProvinces(provinceList)
                cityList.clear()
                if (provinceList.size > 0) {
                    provinceList[0].children.takeIf { !it.isNullOrEmpty() }?.let { cityList.addAll(it) }
                }
                renderCities(cityList)
            }
        })

        viewModel.payHelper.orderPayInfo.observe(this, Observer {
            mActivity.dismissProgressDialog()
            // Submitting the dialog requests the actual order with the chosen pay type, using the
            // same code passed to loadOrderPayInfo.
            PayDialog(mContext).build().setPayInfo(it)
                    .setOnSubmitListener(object : PayDialog.OnSubmitListener {
                        override fun onSubmit(payType: String?, orderId: String?) {
                            mActivity.showProgressDialog()
                            viewModel.payHelper.loadOrderPay("102", payType, orderId)
                        }
                    })
                    .setCanceledOnTouchOutside(true)
                    .show()
        })

        // Alipay is preferred when both are present. With neither, the order counts as paid from
        // balance and success is set directly, which fires the success observer.
        viewModel.payHelper.getOrderPayLiveData().observe(this, Observer {
            mActivity.dismissProgressDialog()
            val aliPay = it?.aliPay
            val wxPay = it?.wxPay
            if (aliPay != null) {
                viewModel.payHelper.payWithAlipay(aliPay, it!!.orderSn)
            } else if (wxPay != null) {
                viewModel.payHelper.payWithWechat(wxPay, it!!.orderSn)
            } else {
                viewModel.payHelper.getSuccessLiveData().value = "余额支付成功"
            }
        })

        viewModel.payHelper.getSuccessLiveData().observe(this, Observer {
            mActivity.dismissProgressDialog()
            UiUtils.showToast(mContext, "支付成功")
            // selectedCity was stored by canSelectCity when the unlock dialog was shown.
            viewModel.useSwitchCityPrivilege(selectedCity)
            finishWithCity(selectedCity)
        })

        // Reached from the privilegeHelper.submit call in the unlock dialog; it finishes the same
        // way as a payment.
        viewModel.privilegeHelper.privilegeResult.observe(this, Observer {
            mActivity.dismissProgressDialog()
            UiUtils.showToast(mContext, "使用成功")
            viewModel.useSwitchCityPrivilege(selectedCity)
            finishWithCity(selectedCity)
        })

        viewModel.messageLiveData.observe(this, Observer {
            // Hides any progress dialog left open by a failed pay or privilege request.
            mActivity.dismissProgressDialog()
            UiUtils.showToast(mContext, it)
        })
    }

    private fun renderHotCities(hotCityList: ArrayList<CityListEntity>) {
        if (cityAdapterHot == null) {
            cityAdapterHot = CityListAdapter(mContext, hotCityList, R.layout.recycler_item_hot_city)
            // Hot cities use a four-column grid with no divider, unlike the two lists.
            val layoutManager = GridLayoutManager(mContext, 4)
            rv_hot_city.layoutManager = layoutManager
            rv_hot_city.adapter = cityAdapterHot
            cityAdapterHot?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val data = cityAdapterHot?.getItem(position) as CityListEntity?
                    if (canSelectCity(data)) {
                        finishWithCity(data)
                    }
                }
            })
        } else {
            cityAdapterHot?.notifyDataSetChanged()
        }
    }

    /**
     * Returns true when the city can be switched to directly; otherwise shows the unlock dialog
     * and remembers the city.
     */
    private fun canSelectCity(data: CityListEntity?): Boolean {
        val userInfo = LocalDataCache.userInfoTable
        // Internal users pass before the null check, so even a null item is accepted and finishes
        // with a null id and name.
        if (userInfo.is_internal == 1) {
            return true
        }

        if (data == null) return false

        val define_id = LiuDaoApplication.instance.cityId
        val cityId = data.id.toString()
        val privilegeInfo = LiuDaoApplication.instance.privilegeInfo

        val switchCity = privilegeInfo?.privileges?.switch_city
        // Epoch seconds, so expire_time is compared in seconds: with expire_time 1000 and now 999
        // the grant still counts.
        val now = System.currentTimeMillis() / 1000
        val isAuthed = switchCity?.valid_switch_city?.any { it.city_id == cityId && it.expire_time > now } ?: false
        // The application's current city id also passes without any grant.
        if (isAuthed || define_id == cityId) {
            return true
        }
        val sex = userInfo.sex
        // Remaining unlocks are total minus cost, with a missing value counting as 0. For example,
        // total 5 and cost 3 leave 2, so the coin dialog opens and, since 2 < 3, it appends the
        // remaining count.
        val leftSwitchCityPrivilege = (switchCity?.total ?: 0) - (switchCity?.cost ?: 0)
        val switchPrice = privilegeInfo?.view_limit?.switch_price
        if (leftSwitchCityPrivilege > 0) {
            // Drops "市" from the name only for the message text.
            val cityName = data.name?.replace("市", "")
            // sex 2 unlocks through a privilege submission; every other value goes through a coin
            // payment order.
            if (sex == 2) {
                CustomActionDialog(mContext).show3()
                        .setMessage("你当前不在${cityName}，为保证${cityName}用户的社交体验，异地漫游需合伙人特权解锁")
                        .setPositiveButton("立即解锁，3天有效", View.OnClickListener {
                            mActivity.showProgressDialog()
                            viewModel.privilegeHelper.submit(cityId, "switch_city")
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            } else {
                CustomActionDialog(mContext).show3()
                        .setMessage("你当前不在${cityName}，为保证${cityName}用户的社交体验，异地漫游需${formatDecimal(switchPrice)}金币解锁${
                        if (leftSwitchCityPrivilege < 3) {
                            "\n(本周剩余漫游解锁${leftSwitchCityPrivilege}次)"
                        } else {
                            ""
                        }
                        }")
                        .setPositiveButton("立即解锁，3天有效", View.OnClickListener {
                            mActivity.showProgressDialog()
                            viewModel.payHelper.loadOrderPayInfo("102", cityId)
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
        } else {
            // With no unlocks left, the dialog only informs and starts no request.
            CustomActionDialog(mContext).show3()
                    .setMessage("本周漫游次数已耗尽")
                    .setPositiveButton(getString(R.string.confirm))
                    .setCanceledOnTouchOutside(true)
                    .show()
        }
        // Set on every dialog path, including the exhausted one, so later success observers have a
        // city to finish with.
        selectedCity = data
        return false
    }

    private fun finishWithCity(data: CityListEntity?) {
        // Removing the POI event first leaves only one of the two sticky selections for listeners,
        // mirroring the location-name click.
        RxBus.getDefault().removeStickyEvent(SelectPoiEvent::class.java)
        RxBus.getDefault().postSticky(SelectCityEvent(data?.id, data?.name))
        pop()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_city
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Registered with this fragment as key so onDestroyView can unregister it.
        RxBus.getDefault().addSubscription(this, RxBus.getDefault().toObservable(UpLocationEvent::class.java)
                .subscribeWith(object : RxBusObserver<UpLocationEvent>() {
                    override fun onEvent(event: UpLocationEvent) {
                        // Updates the header and POI name but not the visibility chosen in
                        // initData.
                        tv_select_city.text = String.format("当前:%1\$s", event.city)
                        tv_location_name.text = event.poiName
                    }
                })
        )
    }

    /**
     * Registers this fragment under its router path; registerRoute stores the meta in the map
     * keyed by that path.
     */
    class Route : RouteRegistry {

        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT, SelectCityFragment::class.java, "liudao://sand/city")
                    .apply {
                        routes[path] = this
                    }
        }
    }
}
