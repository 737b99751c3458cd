/*
 * Lets the user pick a place on a map and move their position there. Nearby and keyword results
 * both flow into one shared list and adapter. A tap stores selectedPoi and then either uses a
 * flying privilege or asks for a payment order. The privilege result, a finished payment and a
 * balance payment all end in fly(), which hands the place to the view model. The view model's
 * event then closes the page. The MapView's lifecycle is forwarded by hand from the fragment's
 * callbacks.
 */
package com.garlavo.liudao.ui.sand

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.SearchPoiAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.OrderPayCategory
import com.garlavo.liudao.model.entity.SearchPoiEntity
import com.garlavo.liudao.widget.PayDialog
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_sand_map.*

/**
 * The map "fly" page (liudao://fly, asked for by the home and search screens): the places around the
 * user's position and a keyword search. A chosen place becomes the user's position
 * (SearchPoiViewModel.selectPoi) after one "flying" privilege is used, or paid for (category 900) when
 * none is left.
 */
class SandMapFragment : LifecycleFragment<SearchPoiViewModel>(), View.OnClickListener {

    // Nearby and keyword results share this list, so whichever arrives last is the one shown.
    private val poiList = arrayListOf<SearchPoiEntity>()
    private var poiAdapter: SearchPoiAdapter? = null
    // Keeps the tapped place across the asynchronous privilege or payment round trip until fly()
    // reads it.
    private var selectedPoi: SearchPoiEntity? = null

    override fun getLayoutId(): Int = R.layout.fragment_sand_map

    override fun initViews(savedInstanceState: Bundle?) {
        // MapView needs its lifecycle forwarded: onCreate here, and onResume, onPause and
        // onDestroy in the overrides below.
        map_view.onCreate(savedInstanceState)
        iv_title_back.setOnClickListener(this)
        // Every editor action is consumed by returning true, but a search runs only for the search
        // action with a non-blank keyword; before the first results exist, poiAdapter is null and
        // the keyword is not set on it.
        et_search_keyword.setOnEditorActionListener { _, actionId, _ ->
            val keyword = et_search_keyword.text.toString().trim()
            if (actionId == EditorInfo.IME_ACTION_SEARCH && keyword.isNotEmpty()) {
                poiAdapter?.keyword = keyword
                viewModel.searchKeyword(keyword, null)
            }
            true
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Without a stored position the camera and the nearby search use 0.0, 0.0; 15f is the zoom
        // level.
        val lat = LiuDaoApplication.instance.lastLatitude ?: 0.0
        val lng = LiuDaoApplication.instance.lastLongitude ?: 0.0
        map_view.map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))
        viewModel.searchNearby(lat, lng)
    }

    override fun initView() {
        viewModel.getNearbyResults().observe(this, Observer { showPois(it) })
        // the keyword results
        viewModel.getKeywordResults().observe(this, Observer { showPois(it) })
        // A successful privilege use moves the user straight away, with no payment.
        viewModel.getNearbyStore().privilegeResult.observe(this, Observer { fly() })
        val payHelper = viewModel.getSearchStore()
        // The order info opens a PayDialog; on submit a real order is requested for the flying
        // category with the chosen business id and channel.
        payHelper.orderPayInfo.observe(this, Observer {
            mActivity.dismissProgressDialog()
            PayDialog(mContext).build().setPayInfo(it)
                    .setOnSubmitListener(object : PayDialog.OnSubmitListener {
                        override fun onSubmit(businessId: String?, channel: String?) {
                            mActivity.showProgressDialog()
                            payHelper.loadOrderPay(OrderPayCategory.TYPE_MAP_FLYING, businessId, channel)
                        }
                    })
                    .setCanceledOnTouchOutside(true)
                    .show()
        })
        // Alipay and WeChat hand off to their SDKs; when neither is present, the payment was made
        // from the balance, so success is posted here and reaches the same fly().
        payHelper.getOrderPayLiveData().observe(this, Observer {
            mActivity.dismissProgressDialog()
            when {
                it?.aliPay != null -> payHelper.payWithAlipay(it.aliPay, it.orderSn)
                it?.wxPay != null -> payHelper.payWithWechat(it.wxPay, it.orderSn)
                else -> payHelper.getSuccessLiveData().value = "余额支付成功"
            }
        })
        payHelper.getSuccessLiveData().observe(this, Observer { fly() })
        payHelper.messageLiveData.observe(this, Observer {
            mActivity.dismissProgressDialog()
            UiUtils.showToast(mContext, it)
        })
        // the position is uploaded
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissProgressDialog()
            pop()
        })
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.dismissProgressDialog()
            UiUtils.showToast(mContext, it)
        })
    }

    // The list is refilled in place; the adapter built on the first call holds this same list
    // object, so a notify is enough afterwards.
    private fun showPois(list: List<SearchPoiEntity>?) {
        poiList.clear()
        list?.let { poiList.addAll(it) }
        if (poiAdapter == null) {
            poiAdapter = SearchPoiAdapter(mContext, poiList, R.layout.recycler_item_search_poi)
            rv_poi_list.layoutManager = LinearLayoutManager(mContext)
            rv_poi_list.adapter = poiAdapter
            poiAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    selectedPoi = poiAdapter?.getItem(position)
                    mActivity.showProgressDialog()
                    // a flying privilege left is used first; otherwise the flight is paid for
                    val flying = LiuDaoApplication.instance.privilegeInfo?.privileges?.flying
                    // Remaining means total minus cost: total 3 and cost 1 leave 2, so a privilege
                    // is used; total 3 and cost 3 leave 0, so the flight is paid for; with no
                    // privilege info it is always paid for.
                    if (flying != null && flying.total - flying.cost > 0) {
                        viewModel.getNearbyStore().submit(selectedPoi?.cityId, "flying")
                    } else {
                        viewModel.getSearchStore().loadOrderPayInfo(OrderPayCategory.TYPE_MAP_FLYING, selectedPoi?.cityId)
                    }
                }
            })
        } else {
            poiAdapter?.notifyDataSetChanged()
        }
    }

    private fun fly() {
        // The view model receives the place stored at tap time, which may be null if the item
        // lookup found nothing.
        viewModel.selectPoi(selectedPoi)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.iv_title_back) pop()
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onDestroyView() {
        // The map is destroyed before super, while the synthetic map_view reference still
        // resolves.
        map_view.onDestroy()
        super.onDestroyView()
    }

    class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT, SandMapFragment::class.java, "liudao://fly").apply { routes[path] = this }
        }
    }
}
