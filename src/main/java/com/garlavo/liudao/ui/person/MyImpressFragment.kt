/*
 * Shows the user's impression labels in a flow layout with a total count, driven by the view
 * model's LiveData. initData starts the load, and initView subscribes to labels and to toast
 * messages. The labels list is shared with the adapter, so each update refills it in place and the
 * layout either gets its adapter on the first update or refreshes afterwards. The nested Route
 * registers this fragment under a route path.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.adapter.UserImpressionAdapter2
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.widget.AutoFlowLayout
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_my_impress.*

class MyImpressFragment : LifecycleFragment<UserLabelsViewModel>(){

    private var adapter : UserImpressionAdapter2? = null
    // The adapter holds this same instance, so it must be mutated rather than reassigned, or the
    // adapter would keep showing stale data.
    private val labels = arrayListOf<UserLabelEntity>()

    override fun setupViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(View.OnClickListener { popBack() })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        viewModel.loadUserLabels()
    }

    override fun initView() {
        viewModel.labels.observe(this, object : Observer<List<UserLabelEntity>>{
            override fun onChanged(t: List<UserLabelEntity>?) {
                labels.clear()
                // On a null or empty update the list stays empty and the count shows 0.
                labels.addAllIfNotEmpty(t)
                refreshLabels(labels)
                // The total is the sum of each label's num. For example, labels with num 2 and 3
                // give 5.
                val issued = labels.sumBy { it.num }
                tv_impression_issued.text = String.format("%1\$s人对你发布了印象评价", issued)
            }
        })
        viewModel.messageLiveData.observe(this, object : Observer<String>{
            override fun onChanged(t: String?) {
                UiUtils.showToast(hostContext, t)
            }
        })
    }

    private fun refreshLabels(labels : ArrayList<UserLabelEntity>) {
        // The adapter is built once, on the first update. Later updates only refresh the layout,
        // which reads the already refilled list.
        if(adapter == null) {
            adapter = UserImpressionAdapter2(hostContext, labels, R.layout.list_item_my_impression)
            (fl_my_impression as AutoFlowLayout<UserLabelEntity>).setAdapter(adapter)
        }else{
            fl_my_impression.refresh()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_my_impress

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Route : RouteRegistry {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            // The map entry is keyed by the meta's own path.
            RouteMeta.of(RouteType.FRAGMENT, MyImpressFragment::class.java, "liudao://mine/impress")
                    .apply { routeMap.put(path, this) }
        }
    }
}
