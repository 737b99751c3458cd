/*
 * Lets the user pick a height and a weight on two wheel pickers during login, then sends them to
 * the view model. Observers registered in initView hide the loading indicator, then either move on
 * to the next login step or show a toast. Views are found through a per-fragment cache that fills
 * on first lookup and is cleared when the view is destroyed. The nested Route adds this fragment
 * to a route map under its path.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.base.LifecycleFragment
import com.renvafen.pickerview.adapter.NumericWheelAdapter
import com.renvafen.pickerview.lib.WheelView
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import java.util.HashMap

class SelectBodyFragment : LifecycleFragment<LoginViewModel>(){
    private val minHeight = 140
    private val maxHeight = 200
    private val minWeight = 40
    private val maxWeight = 100
    override fun initView() {
        viewModel.eventLiveData.observe(this, Observer { _ ->
            mActivity.hideLoading()
            // The next screen comes from the cached login step; the event's own value is ignored.
            val lse = LocalDataCache.loginStep
            LoginStepNavigator.navigateInFragment(lse, mActivity, this@SelectBodyFragment)
        })
        viewModel.messageLiveData.observe(this, Observer { msg ->
            mActivity.hideLoading()
            UiUtils.showToast(appContext,msg)
        })
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        (findCachedView(ViewIds.Id.btn_submit) as Button).setOnClickListener {
            // The wheel index is an offset from the minimum, so index 30 gives 140 + 30 = 170 cm.
            val height = (findCachedView(ViewIds.Id.wv_height) as WheelView).currentItem + minHeight
            val weight = (findCachedView(ViewIds.Id.wv_weight) as WheelView).currentItem + minWeight
            mActivity.showLoading()
            viewModel.updateBody(height,weight)
        }
        setupWheelViews()

    }
    /**
     * 设置身高体重滚动控件
     */
    private fun setupWheelViews() {
        val sex = LocalDataCache.sex2
        val height = findCachedView(ViewIds.Id.wv_height) as WheelView
        height.setAdapter(NumericWheelAdapter(minHeight, maxHeight))
        height.setLabel("cm")
        // A sex value of 1 starts at 175 cm (index 35); any other value starts at 165 cm (index
        // 25).
        height.currentItem = (if (sex == 1) (175 - minHeight) else (165 - minHeight))

        val weight = findCachedView(ViewIds.Id.wv_weight) as WheelView
        weight.setAdapter(NumericWheelAdapter(minWeight, maxWeight))
        weight.setLabel("kg")
        // Likewise, 65 kg (index 25) or 50 kg (index 10).
        weight.currentItem = (if (sex == 1) (65 - minWeight) else (50 - minWeight))
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_select_body
    }


    class Route: RouteRegister {
        override fun registerRoute(groupMap: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT,SelectBodyFragment::class.java,"liudao://select/body").let {
                // Entries are keyed by path, so another route with the same path would replace
                // this one.
                groupMap[it.path] = it
            }
        }

    }

    private var viewCache46:HashMap<Int,View?>? = null
    override fun findCachedView(id:Int):View?{
        if (viewCache46==null){
            viewCache46 = HashMap()
        }
        var view = viewCache46!![id]
        if (view==null){
            // Before the view exists this returns null and caches nothing, so a later call tries
            // again.
            val root = getView() ?: return null
            view = root.findViewById(id)
            // A missing id is stored as null, which the check above treats as uncached, so that
            // lookup repeats each time.
            viewCache46!![id] = view
        }
        return view
    }
    override fun clearViewCache(){
        viewCache46?:return
        viewCache46!!.clear()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing drops references to the destroyed views, so a recreated view gets fresh
        // lookups.
        clearViewCache()
    }
}
