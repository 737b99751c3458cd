/*
 * Collects four measurements from wheel pickers and sends them through LoginViewModel.updateSize.
 * populateWheels fills the backing lists and adapters and sets default positions. On submit, each
 * wheel's currentItem is mapped back to a value through the same list, or for shoes through a
 * fixed offset, so list order must match adapter order. The cup wheel and its label appear only
 * when the config flag cup_size equals 1. Results return through the same observers as the other
 * login steps.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.setVisible
import com.renvafen.pickerview.adapter.ArrayWheelAdapter
import com.renvafen.pickerview.adapter.RangeWheelAdapter
import com.renvafen.pickerview.lib.WheelView
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils

/**
 * 描述：选择三围尺码
 */
class SelectSizeFragment : LifecycleFragment<LoginViewModel>() {
    private val skinColors = ArrayList<String>()
    /**
     * Shoe sizes run from minShoeSize to maxShoeSize inclusive, and wheel index i stands for size
     * i + 36.
     */
    private val minShoeSize = 36
    private val maxShoeSize = 42
    private val cupSizes = ArrayList<String>()
    private val clothingSizes = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.fragment_select_size

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // 皮肤颜色 wv_skin_color
            val skinColor = skinColors[view!!.findViewById<WheelView>(R.id.wv_skin_color).currentItem]
            // 鞋码
            val shoeSize = view!!.findViewById<WheelView>(R.id.wv_shoe_size).currentItem + minShoeSize
            // 罩杯 wv_cup_size
            val cupSize = cupSizes[view!!.findViewById<WheelView>(R.id.wv_cup_size).currentItem]
            // 服装尺寸
            val clothingSize = clothingSizes[view!!.findViewById<WheelView>(R.id.wv_clothing_size).currentItem]
            // The loading shown here is hidden by the eventLiveData or messageLiveData observer in
            // initView.
            mActivity.showLoading()
            viewModel.updateSize(skinColor, shoeSize, cupSize, clothingSize)
        }
        // 根据配置显示罩杯选项
        LiuDaoApplication.instance.appConfig?.display.let {
            // If appConfig or display is null, the comparison is null == 1, which is false, so
            // both views are hidden. Submit still reads the hidden wheel, so its default cup size
            // is sent.
            view!!.findViewById<TextView>(R.id.tv_cup_size).setVisible(it?.cup_size == 1)
            view!!.findViewById<WheelView>(R.id.wv_cup_size).setVisible(it?.cup_size == 1)
        }
        // The lists are empty until this runs, and submit indexes them, so this must run before
        // any click can reach the listener.
        populateWheels()
    }

    override fun initView() {
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.hideLoading()
            LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, mActivity, this)
        })
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    /**
     * 填充滚轮列表数据
     */
    private fun populateWheels() {
        // 皮肤颜色
        skinColors.add("正常")
        // List order sets the wheel index, and index 1, the second entry, is the default set
        // below.
        skinColors.add("白皙")
        skinColors.add("古铜色")
        view!!.findViewById<WheelView>(R.id.wv_skin_color).adapter = ArrayWheelAdapter(skinColors)
        view!!.findViewById<WheelView>(R.id.wv_skin_color).currentItem = 1
        // 鞋子尺码
        view!!.findViewById<WheelView>(R.id.wv_shoe_size).adapter = RangeWheelAdapter(minShoeSize, maxShoeSize)
        // 37 - 36 = 1 selects size 37, which matches the offset added on submit.
        view!!.findViewById<WheelView>(R.id.wv_shoe_size).currentItem = 37 - minShoeSize
        // 罩杯
        cupSizes.add("A")
        cupSizes.add("B")
        cupSizes.add("C")
        cupSizes.add("D")
        cupSizes.add("E")
        cupSizes.add("F")
        cupSizes.add("G")
        view!!.findViewById<WheelView>(R.id.wv_cup_size).adapter = ArrayWheelAdapter(cupSizes)
        // Index 1 makes "B" the default cup size.
        view!!.findViewById<WheelView>(R.id.wv_cup_size).currentItem = 1
        // 服装尺码
        clothingSizes.add("S")
        clothingSizes.add("M")
        clothingSizes.add("L")
        clothingSizes.add("XL")
        clothingSizes.add("XXL")
        view!!.findViewById<WheelView>(R.id.wv_clothing_size).adapter = ArrayWheelAdapter(clothingSizes)
        // Index 1 makes "M" the default clothing size.
        view!!.findViewById<WheelView>(R.id.wv_clothing_size).currentItem = 1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Route : RouteRegister {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT, SelectSizeFragment::class.java, "liudao://select/size").let {
                routes[it.path] = it
            }
        }
    }
}
