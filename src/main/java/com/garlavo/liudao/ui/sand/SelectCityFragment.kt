/*
 * A city picker screen. It loads a city tree from the presenter and fills three lists: hot cities
 * in a grid, provinces, and the cities of the chosen province. Tapping a city runs an unlock
 * check. If the city is allowed, a sticky SelectCityEvent is posted and the page closes. Otherwise
 * a dialog starts either a privilege unlock or a paid unlock, and the presenter results that come
 * back later finish the pick using the remembered selectedCity. A header shows the current
 * location, which can be picked as a point of interest, refreshed, or used to reach the permission
 * settings.
 */
package com.garlavo.liudao.ui.sand

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.adapter.CityTreeAdapter
import com.garlavo.liudao.adapter.HotCityAdapter
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.CityListEntity
import com.garlavo.liudao.model.entity.CityTreeEntity
import com.garlavo.liudao.model.entity.OrderPayEntity
import com.garlavo.liudao.model.entity.OrderPayInfoEntity
import com.garlavo.liudao.event.SelectCityEvent
import com.garlavo.liudao.event.SelectPoiEvent
import com.garlavo.liudao.event.UpLocationEvent
import com.garlavo.liudao.widget.DividerItemDecoration
import com.garlavo.liudao.widget.MessageDialog
import com.garlavo.liudao.widget.PayDialog
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_select_city.*
import java.util.ArrayList

/**
 * Implements OnClickListener itself so the three location header views share the single onClick
 * dispatcher below.
 */
class SelectCityFragment : MVVMFragment(), View.OnClickListener {

    private var hotCityAdapter: HotCityAdapter? = null                      //热门城市适配器
    private var provinceAdapter: CityTreeAdapter? = null                    //省份适配器
    /**
     * Index of the highlighted province, starting at 0 to match the initial city list, which
     * onPresenterReady fills from the first province.
     */
    private var selectedProvinceIndex = 0                            //选中的省
    private var cityAdapter: CityTreeAdapter? = null                        //城市适配器
    /**
     * Stored by checkCityUnlocked just before it returns false for a non-null city that is not yet
     * allowed, so the balancePay and usePrivilege callbacks know which city to apply.
     */
    private var selectedCity: CityListEntity? = null                 //选中的城市

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_city
    }

    override fun createViewModel(): FollowPresenter {
        return FollowPresenter(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // The title bar back button simply pops without posting any selection.
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        tv_again_location.setOnClickListener(this)
        tv_location_name.setOnClickListener(this)
        tv_start_location.setOnClickListener(this)
    }

    /**
     * Fills the header only after the enter animation. A non-empty poiName shows the location
     * name, and a null or empty one shows the permission link. The retry link shows whenever
     * poiName is non-null, so an empty string shows both the permission link and the retry link.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        val city = LiuDaoApplication.instance?.cityName
        tv_select_city.text = String.format("当前:%1\$s", city ?: "未知")

        val poiName = LiuDaoApplication.instance?.poiName
        tv_location_name.let {
            ViewUtils.setVisible(it, (poiName?.isNotEmpty() ?: false))
            it.text = poiName
        }
        tv_start_location.let {
            ViewUtils.setVisible(it, poiName.isNullOrEmpty())
            it.text = "去开启定位权限"
        }
        tv_again_location.let {
            ViewUtils.setVisible(it, poiName != null)
        }

        (presenterOrNull() as FollowPresenter?)?.loadCurrentCity()
    }

    /**
     * Keeps the header current when a new location arrives. The subscription is registered under
     * this fragment and released in onDestroy.
     */
    override fun onSubscribeEvent() {
        super.onSubscribeEvent()
        RxBus.getInstance().register(this, RxBus.getInstance()
                .observe(UpLocationEvent::class.java).subscribeWith(object : RxBusObserver<UpLocationEvent>() {
                    override fun onEvent(upLocationEvent: UpLocationEvent) {
                        //更新城市
                        tv_select_city.text = String.format("当前:%1\$s", upLocationEvent.city)
                        //更新当前定位名字
                        tv_location_name.text = upLocationEvent.poiName
                    }
                }))
    }

    /**
     * The first call builds the adapter over the passed list with a 4-column grid. Later calls
     * only notify, because the caller refills that same list instance in place.
     */
    private fun showHotCities(cityList: ArrayList<CityListEntity>) {
        if (hotCityAdapter == null) {
            hotCityAdapter = HotCityAdapter(context, cityList, R.layout.recycler_item_hot_city)
            val layoutManager = GridLayoutManager(context, 4)
            rv_hot_city.also {
                it.layoutManager = layoutManager
                it.adapter = hotCityAdapter
            }
            hotCityAdapter?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    val city = hotCityAdapter?.getItem(position) as CityListEntity?
                    if (checkCityUnlocked(city)) {
                        finishWithCity(city)
                    }
                }
            })
        } else {
            hotCityAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Coordinates are always 0.0 here. A null city posts a null id and name.
     */
    private fun finishWithCity(city: CityListEntity?) {
        //使用城市
        RxBus.getInstance().postSticky(SelectCityEvent(city?.id, city?.name, 0.0, 0.0))
        //关闭当前页面
        pop()
    }

    /**
     * Checks run in this order: an internal user always passes, even with a null city; a null city
     * fails; the current city or an already unlocked city passes. Any other city shows a dialog
     * and returns false. The id is compared as a string against the application's cityId.
     */
    private fun checkCityUnlocked(city: CityListEntity?): Boolean {
        val userInfoEntity = LocalDataCache.userInfoTable
        //检查是否是内部用户
        if (userInfoEntity.is_internal == 1) {
            return true
        }
        if (city == null) {
            return false
        }
        //检查城市是否已解锁或为当前城市
        val currentCityId = LiuDaoApplication.instance?.cityId
        val cityId = city.id.toString()
        if (cityId == currentCityId || city.isUnlock) {
            return true
        }

        //判断剩余漫游次数
        val userSex = userInfoEntity.sex
        val privilegeEntity = LiuDaoApplication.instance?.privilegeInfo
        val switchCity = privilegeEntity?.privileges?.switch_city
        // Remaining switches this week equal total minus cost, where missing data counts as 0. For
        // example, total 5 and cost 3 give 2, so the unlock dialog appears. Total 3 and cost 3
        // give 0, so the "exhausted" dialog appears.
        val cityLimit = (switchCity?.total ?: 0) - (switchCity?.cost ?: 0)
        val viewPrice = privilegeEntity?.view_limit?.switch_price

        if (cityLimit > 0) {
            // Drops the 市 suffix so the name reads naturally inside the message.
            val cityName = city.name?.replace("市", "")

            // When sex is 2 the unlock uses the switch_city privilege, whose outcome arrives
            // through usePrivilege or privilegeError. Every other user goes through a paid order
            // of type "102", starting with loadPayInfo.
            if (userSex == 2) {
                MessageDialog(context)
                        .builder()
                        .setMessage("你当前不在" + cityName + "，为保证" + cityName + "用户的社交体验，异地漫游需合伙人特权解锁")
                        .setPositiveButton("立即解锁，3天有效", View.OnClickListener {
                            baseActivity.showLoading()
                            (presenterOrNull() as FollowPresenter?)?.applyPrivilege("switch_city", cityId)
                        })
                        .setCancelable(false)
                        .show()
            } else {
                // The remaining count is appended only when fewer than 3 switches are left. For
                // example, with 2 left the text ends with (本周剩余漫游解锁2次).
                MessageDialog(context)
                        .builder()
                        .setMessage("你当前不在" + cityName + "，为保证" + cityName + "用户的社交体验，异地漫游需" + ViewUtils.formatPrice(viewPrice) + "元解锁" + (if (cityLimit < 3) "\n(本周剩余漫游解锁" + cityLimit + "次)" else ""))
                        .setPositiveButton("立即解锁，3天有效", View.OnClickListener {
                            baseActivity.showLoading()
                            (presenterOrNull() as FollowPresenter?)?.loadPayInfo("102", cityId)
                        })
                        .setCancelable(false)
                        .show()
            }
        } else {
            MessageDialog(context)
                    .builder()
                    .setMessage("本周漫游次数已耗尽")
                    .setPositiveButton(getString(R.string.confirm), null)
                    .setCancelable(false)
                    .show()
        }
        // Stored even when only the "exhausted" dialog was shown.
        selectedCity = city
        return false
    }

    /**
     * Same build-once-then-notify pattern as the hot cities. A province tap refills the shared
     * cityList from that province's children and refreshes the city adapter.
     */
    private fun showProvinces(provinceList: ArrayList<CityListEntity>) {
        if (provinceAdapter == null) {
            provinceAdapter = CityTreeAdapter(context, provinceList, R.layout.recycler_item_city_tree)
            rv_province_list.let {
                it.layoutManager = LinearLayoutManager(context)
                it.addItemDecoration(DividerItemDecoration(context, 0, 1, context.resources.getColor(R.color.line_color)))
                it.adapter = provinceAdapter
            }
            provinceAdapter?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    val provinceEntity = provinceAdapter?.getItem(position) as CityListEntity?
                    (provinceAdapter?.getItem(selectedProvinceIndex) as CityListEntity?)?.isSelected = false
                    provinceEntity?.isSelected = true
                    provinceAdapter?.notifyDataSetChanged()
                    selectedProvinceIndex = position
                    cityList.clear()
                    val cities = provinceEntity?.children
                    if (!cities.isNullOrEmpty())
                        cityList.addAll(cities!!)
                    showCities(cityList)
                }
            })
        } else {
            provinceAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * City taps go through the same unlock check as hot city taps.
     */
    private fun showCities(cityList: ArrayList<CityListEntity>) {
        if (cityAdapter == null) {
            cityAdapter = CityTreeAdapter(context, cityList, R.layout.recycler_item_city_tree)
            rv_city_list.let {
                it.layoutManager = LinearLayoutManager(context)
                it.addItemDecoration(DividerItemDecoration(context, 0, 1, context.resources.getColor(R.color.line_color)))
                it.adapter = cityAdapter
            }
            cityAdapter?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    val city = cityAdapter?.getItem(position) as CityListEntity?
                    if (checkCityUnlocked(city)) {
                        finishWithCity(city)
                    }
                }
            })
        } else {
            cityAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Wires the presenter streams. The paid flow runs loadPayInfo, then orderPayInfo, then
     * payOrder, then orderPay, which leads to payAli, payWx or balancePay. A payResult triggers
     * checkPay. balancePay and usePrivilege both end the pick.
     */
    override fun onPresenterReady() {
        super.onPresenterReady()
        // Each tree update clears and refills all three lists in place, because the adapters hold
        // these exact instances. The city list defaults to the first province's children.
        observe((presenterOrNull() as FollowPresenter?)?.loadCityTree(), object : DataCallback<CityTreeEntity> {
            override fun onChanged(cityTree: CityTreeEntity?) {
                hotCityList.clear()
                val hotCity = cityTree?.hot_city
                if (hotCity != null && !hotCity.isEmpty()) hotCityList.addAll(hotCity)
                showHotCities(hotCityList)
                provinceList.clear()
                val provinces = cityTree?.list
                if (provinces != null && !provinces.isEmpty()) provinceList.addAll(provinces)
                showProvinces(provinceList)
                cityList.clear()
                if (provinceList.size > 0) {
                    val cities = provinceList[0].children
                    if (!cities.isNullOrEmpty())
                        cityList.addAll(cities!!)
                }
                showCities(cityList)
            }
        })

        // Hides the loader and opens the pay dialog. Its confirm button places the order with the
        // same type "102" used for the pay info.
        observe((presenterOrNull() as FollowPresenter?)?.orderPayInfo, object : DataCallback<OrderPayInfoEntity> {
            override fun onChanged(orderPayInfo: OrderPayInfoEntity?) {
                baseActivity.hideLoading()
                PayDialog(context)
                        .builder()
                        .setPayInfo(orderPayInfo)
                        .setOnPayListener(object : PayDialog.PayListener {
                            override fun onPay(payWay: String, payPwd: String) {
                                baseActivity.showLoading()
                                (presenterOrNull() as FollowPresenter?)?.payOrder("102", payWay, payPwd)
                            }
                        })
                        .setCancelable(false)
                        .show()
            }
        })

        // Routes by which payload is present, checking Alipay first and then WeChat. With neither
        // present, the order is treated as settled from balance and balancePay is posted, which
        // runs the balancePay observer below.
        observe((presenterOrNull() as FollowPresenter?)?.orderPay, object : DataCallback<OrderPayEntity> {
            override fun onChanged(orderPay: OrderPayEntity?) {
                baseActivity.hideLoading()
                val aliPay = orderPay?.aliPay
                val wxPay = orderPay?.wxPay
                if (aliPay != null) {
                    (presenterOrNull() as FollowPresenter?)?.payAli(aliPay, orderPay!!.orderSn)
                } else if (wxPay != null) {
                    (presenterOrNull() as FollowPresenter?)?.payWx(wxPay, orderPay!!.orderSn)
                } else {
                    (presenterOrNull() as FollowPresenter?)?.balancePay?.postValue("余额支付成功")
                }
            }
        })

        // The value is the order number, which is passed to checkPay for confirmation.
        observe((presenterOrNull() as FollowPresenter?)?.payResult, object : DataCallback<String> {
            override fun onChanged(orderSn: String?) {
                baseActivity.showLoading()
                (presenterOrNull() as FollowPresenter?)?.checkPay(orderSn)
            }
        })

        // Applies and returns selectedCity as set by the last failed unlock check.
        observe((presenterOrNull() as FollowPresenter?)?.balancePay, object : DataCallback<Any> {
            override fun onChanged(bool: Any?) {
                baseActivity.hideLoading()
                UiUtils.showToast(context, "支付成功")
                (presenterOrNull() as FollowPresenter?)?.useCity(selectedCity)
                finishWithCity(selectedCity)
            }
        })

        // The privilege path ends exactly like a balance payment.
        observe((presenterOrNull() as FollowPresenter?)?.usePrivilege, object : DataCallback<Any> {
            override fun onChanged(bool: Any?) {
                baseActivity.hideLoading()
                UiUtils.showToast(context, "使用成功")
                (presenterOrNull() as FollowPresenter?)?.useCity(selectedCity)
                finishWithCity(selectedCity)
            }
        })

        // Only hides the loader and shows the message. selectedCity stays set, so a later success
        // still uses it.
        observe((presenterOrNull() as FollowPresenter?)?.privilegeError, object : DataCallback<String> {
            override fun onChanged(errorMsg: String?) {
                baseActivity.hideLoading()
                UiUtils.showToast(context, errorMsg)
            }
        })
    }

    /**
     * Owned by the fragment and shared by reference with the adapters. They are initialised at
     * construction, before any lifecycle callback uses them.
     */
    private val hotCityList = ArrayList<CityListEntity>() //热门城市集合
    private val provinceList = ArrayList<CityListEntity>()    //省份集合
    private val cityList = ArrayList<CityListEntity>()        //城市集合

    override fun onClick(v: View) {
        when (v.id) {
            // Opens the app's permission settings.
            R.id.tv_start_location -> XXPermissions.gotoPermissionSettings(context)  //跳转到设置页面
            R.id.tv_location_name -> {
                val address = LiuDaoApplication.instance?.poiName
                val longitude = LiuDaoApplication.instance?.lastLongitude
                val latitude = LiuDaoApplication.instance?.lastLatitude
                // Clears any earlier sticky SelectPoiEvent before posting the current location,
                // then closes the page.
                RxBus.getInstance().removeSticky(SelectPoiEvent::class.java)
                RxBus.getInstance().postSticky(SelectPoiEvent(address, null, latitude, longitude))
                pop()
            }
            R.id.tv_again_location -> {
                // The placeholder stays until an UpLocationEvent replaces it with the new name.
                tv_location_name.text = "定位中..."
                RxBus.getInstance().post("again_location")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the UpLocationEvent subscription registered in onSubscribeEvent.
        RxBus.getInstance().unregister(this)
    }

}
