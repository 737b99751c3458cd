/*
 * Lets the user pick labels during login. It asks the view model for label categories, shows them
 * as tabs, and lists the chosen tab's labels in one flow layout and the picked labels in another.
 * The picks are kept in selectedLabels across tab switches. Both adapters hold the fragment's own
 * lists, so those lists are changed in place and the layouts are then refreshed. Either title
 * button sends the picks to the view model; its event LiveData moves on to the next login step,
 * and its messages are shown as toasts.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.LabelListAdapter
import com.garlavo.liudao.adapter.UserLabelAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.LabelListEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.AutoFlowLayout
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.tablayout.listener.TabSelectListener
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_select_label.*

class SelectLabelFragment : LifecycleFragment<LoginViewModel>(), View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private var labelAdapter: LabelListAdapter? = null
    private var selectedAdapter: UserLabelAdapter? = null
    // Labels of the current tab. After the first setupLabelList call, LabelListAdapter holds this
    // very list, so it is cleared and refilled rather than replaced.
    private val labels = ArrayList<LabelListEntity>()
    // Picks from every tab, held by UserLabelAdapter and capped at 20 by the click handler below.
    private val selectedLabels = ArrayList<UserLabelEntity>()

    // Turns the loaded categories into tabs and shows the first one. A null or empty result gives
    // no tabs and an empty label list.
    private class LabelListObserver(private val fragment: SelectLabelFragment) : Observer<List<LabelListEntity>> {
        override fun onChanged(list: List<LabelListEntity>?) {
            fragment.mActivity.dismissLoading()
            val data = ArrayList<LabelListEntity>()
            if (list?.isNotEmpty() == true) {
                data.addAll(list)
            }
            // Tab titles keep the order of data, so a tab position indexes straight into data in
            // the listener below.
            fragment.tab_user_label.setTabData(Array(data.size) { data[it].cate_name })
            fragment.tab_user_label.setOnTabSelectListener(LabelTabSelectListener(data, this))
            fragment.updateLabels(if (data.isEmpty()) null else data[0])
        }

        private class LabelTabSelectListener(val list: ArrayList<LabelListEntity>, private val observer: LabelListObserver) : TabSelectListener {
            override fun onTabSelect(position: Int) {
                observer.fragment.updateLabels(list[position])
            }

            override fun onTabReselect(position: Int) = Unit
        }
    }

    class Route : RouteRegister {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, SelectLabelFragment::class.java, "liudao://select/label")
            routes.put(meta.path, meta)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_label
    }

    // A null category, or one with null or empty labels, leaves the list empty.
    private fun updateLabels(labelEntity: LabelListEntity?) {
        labels.clear()
        if (labelEntity?.labels?.isNotEmpty() == true) {
            labels.addAll(labelEntity.labels!!)
        }
        setupLabelList(labels)
    }

    private fun setupLabelList(list: ArrayList<LabelListEntity>) {
        // Only the first call builds the adapter and the click listener; later calls refresh the
        // layout over the refilled list.
        if (labelAdapter == null) {
            labelAdapter = LabelListAdapter(context, list, R.layout.list_item_user_label2)
            (fl_user_label as AutoFlowLayout<LabelListEntity>).adapter = labelAdapter
            fl_user_label.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
                override fun onItemClick(position: Int, view: View) {
                    val label = labelAdapter?.getItem(position)
                    // Matching is by label_id, so tapping a label that is already picked unpicks
                    // it, even when it was picked under another tab.
                    val item = selectedLabels.find { label?.label_id == it.label_id }
                    if (item != null) {
                        selectedLabels.remove(item)
                        fl_user_label.removeItem(label?.label_id.toString())
                        setupSelectedLabels(selectedLabels)
                        if (selectedLabels.isEmpty()) {
                            tv_label_empty.setVisible(true)
                        }
                    } else {
                        // With 20 labels already picked, a further tap clears the tapped view's
                        // selected state, shows a toast about the 20-label limit and adds nothing.
                        if (selectedLabels.size >= 20) {
                            view.isSelected = false
                            UiUtils.showToast(context, "最多只能选择20个标签")
                            return
                        }
                        fl_user_label.addItem(label?.label_id.toString())
                        // A null label is stored with id 0.
                        selectedLabels.add(UserLabelEntity(label?.label_id ?: 0, label?.name))
                        setupSelectedLabels(selectedLabels)
                    }
                }
            })
        } else {
            fl_user_label.refresh()
        }
    }

    private fun setupSelectedLabels(list: ArrayList<UserLabelEntity>) {
        if (selectedAdapter == null) {
            selectedAdapter = UserLabelAdapter(context, list, R.layout.list_item_selected_label)
            (fl_select_label as AutoFlowLayout<UserLabelEntity>).adapter = selectedAdapter
            fl_select_label.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
                override fun onItemClick(position: Int, view: View) {
                    val item = selectedAdapter?.getItem(position)
                    // Tapping a picked label drops it, unmarks its id in the upper layout and
                    // refreshes both layouts.
                    item?.let { selectedLabels.remove(it) }
                    fl_user_label.removeItem(item?.label_id.toString())
                    fl_user_label.refresh()
                    setupSelectedLabels(selectedLabels)
                }
            })
        } else {
            fl_select_label.refresh()
        }
        // INVISIBLE keeps the hint's space in the layout, so nothing shifts when the first label
        // is picked.
        tv_label_empty.visibility = if (list.size == 0) View.VISIBLE else View.INVISIBLE
        val count = list.size
        // When sex2 is 2, at least three picks are needed, so two picks leave the button off. Any
        // other value needs one pick.
        tv_right_title.isEnabled = if (LocalDataCache.sex2 == 2) count >= 3 else count > 0
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        tv_left_title.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)
        sv_select_label.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The left button is shown only when sex2 is 1. It submits the same list as the right one.
        tv_left_title.setVisible(LocalDataCache.sex2 == 1)
        mActivity.hideSoftInput()
        viewModel.loadLabelList(1, LocalDataCache.sex2)
    }

    override fun initObserver() {
        viewModel.getLabelList()?.observe(this, LabelListObserver(this))
        viewModel.eventLiveData.observe(this, object : Observer<Any?> {
            override fun onChanged(data: Any?) {
                mActivity.dismissLoading()
                // The next screen is chosen from LocalDataCache.loginStep once the submit event
                // arrives.
                LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, mActivity, this@SelectLabelFragment)
            }
        })
        viewModel.messageLiveData.observe(this, object : Observer<String> {
            override fun onChanged(data: String?) {
                mActivity.dismissLoading()
                UiUtils.showToast(context, data)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_left_title, R.id.tv_right_title -> {
                mActivity.hideSoftInput()
                viewModel.submitLabels(selectedLabels)
            }
        }
    }

    override fun onDestroyView() {
        // Removed here because initView adds it to a view that is destroyed with this one.
        sv_select_label.viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDestroyView()
    }

    override fun onGlobalLayout() {
        // Scrolls to the bottom after every layout pass, so rows added to the flow layouts stay in
        // view. The safe call covers a missing view.
        sv_select_label?.fullScroll(ScrollView.FOCUS_DOWN)
    }
}
