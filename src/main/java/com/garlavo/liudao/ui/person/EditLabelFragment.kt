/*
 * Lets the user pick profile labels, grouped by category tabs, and save them. initData asks the
 * view model for labels and seeds selectedLabels from the cached user info. CateTabObserver turns
 * the category list into tabs and shows the first category through applyLabels. Taps in
 * fl_user_label toggle entries in selectedLabels, and taps in fl_select_label remove them. The
 * title bar's right action saves through the view model; eventLiveData then closes the screen and
 * messageLiveData shows an error toast.
 */
package com.garlavo.liudao.ui.person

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
import kotlinx.android.synthetic.main.fragment_edit_label.*

class EditLabelFragment : LifecycleFragment<UserLabelViewModel>(),
    ViewTreeObserver.OnGlobalLayoutListener {

    // Both adapters are created on first use only; later calls just refresh the flow layout, so
    // the backing lists must stay the same instances.
    private var labelAdapter: LabelListAdapter? = null
    private var selectedLabelAdapter: UserLabelAdapter? = null

    // This instance is handed to labelAdapter and refilled in place by applyLabels, so a refresh
    // shows the new category.
    private val allLabels = ArrayList<LabelListEntity>()
    // Shared by reference with UserLabelAdapter and passed to saveUserLabels, so every change here
    // is what both the selected flow and the save see.
    private val selectedLabels = ArrayList<UserLabelEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_label
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // 加载标签
        viewModel.loadLabels()
        // Marks each cached label as selected in fl_user_label using its label_id string, the same
        // key that removeItem uses later.
        var entity = LocalDataCache.userInfoEntity
        entity?.about_me?.let {
            selectedLabels.addAll(it)
            for (labelEntity in it) {
                fl_user_label.addSelectedItem(labelEntity.label_id.toString())
            }
        }
        // Runs even when nothing was cached, so the adapter exists and the empty hint is set.
        setupSelectedLabelAdapter(selectedLabels)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popBack()
            }

        })
        title_bar.setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Validation order: an empty selection is refused first; when sex2 is 2, fewer
                // than 3 is refused. For example, sex2 == 2 with 2 labels shows a toast and saves
                // nothing.
                if (selectedLabels.size == 0){
                    UiUtils.showToast(context, "请选择标签")
                } else if (LocalDataCache.sex2 == 2 && selectedLabels.size < 3){
                    UiUtils.showToast(context, "最少选择3个标签")
                } else {
                    hostActivity.showLoading()
                    viewModel.saveUserLabels(selectedLabels)
                }
            }

        })

        // Paired with the removal in onDestroyView so the listener does not outlive the view.
        sv_select_label.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun initObserver() {
        viewModel.labelList.observe(this, CateTabObserver(this))
        // Any value on eventLiveData is treated as a finished save: the loading indicator is
        // hidden and the screen closes.
        viewModel.eventLiveData.observe(this, object: Observer<Any> {
            override fun onChanged(t: Any?) {
                hostActivity.hideLoading()
                popBack()
            }
        })
        // Hides the loading indicator started by the save before showing the message.
        viewModel.messageLiveData.observe(this, object: Observer<String> {
            override fun onChanged(t: String?) {
                var message = t as String?
                hostActivity.hideLoading()
                UiUtils.showToast(context, message)
            }

        })
    }

    // A null or empty category leaves allLabels empty, so the label flow refreshes to nothing.
    private fun applyLabels(labelListEntity: LabelListEntity?) {
        allLabels.clear()
        if (labelListEntity?.labels?.isNotEmpty() == true){
            allLabels.addAll(labelListEntity?.labels!!)
        }

        setupLabelAdapter(allLabels)
    }

    private fun setupLabelAdapter(list: ArrayList<LabelListEntity>) {
        if (labelAdapter == null) {
            labelAdapter = LabelListAdapter(context, list, R.layout.list_item_user_label2)
            (fl_user_label as AutoFlowLayout<LabelListEntity>).setAdapter(labelAdapter)
            // Toggles by label_id. A match is removed and the loop breaks at once, because
            // continuing a for-each after removal would throw ConcurrentModificationException.
            fl_user_label.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
                override fun onItemClick(position: Int, view: View?) {
                    var labelListEntity = labelAdapter?.getItem(position)
                    var isNew = true
                    for (entity in selectedLabels) {
                        if (labelListEntity?.label_id == entity.label_id) {
                            selectedLabels.remove(entity)
                            isNew = false
                            break
                        }
                    }
                    if (isNew) {
                        // The cap counts labels already held. With 20 selected, a 21st tap is
                        // refused and the tapped view is unselected again.
                        if (selectedLabels.size >= 20) {
                            view?.isSelected = false
                            UiUtils.showToast(context, "最多只能选择20个标签")
                            return
                        }
                        fl_user_label.addSelectedItem(labelListEntity?.label_id.toString())
                        // A missing label_id is stored as 0.
                        selectedLabels.add(UserLabelEntity(labelListEntity?.label_id ?: 0, labelListEntity?.name))
                        setupSelectedLabelAdapter(selectedLabels)
                    } else {
                        // On removal, only the selected flow is refreshed. The empty hint is shown
                        // here directly instead of through setupSelectedLabelAdapter.
                        fl_user_label.removeItem(labelListEntity?.label_id.toString())
                        fl_select_label.refresh()
                        if (selectedLabels.isEmpty()) {
                            tv_label_empty.setVisible(true)
                        }
                    }
                }
            })
        } else {
            fl_user_label.refresh()
        }
    }

    // Builds the selected-label flow once, or refreshes it, then syncs the empty hint to the list
    // size.
    private fun setupSelectedLabelAdapter(list: ArrayList<UserLabelEntity>) {
        if (selectedLabelAdapter == null) {
            selectedLabelAdapter = UserLabelAdapter(context, list, R.layout.list_item_selected_label)
            (fl_select_label as AutoFlowLayout<UserLabelEntity>).setAdapter(selectedLabelAdapter)
            fl_select_label.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
                override fun onItemClick(position: Int, view: View?) {
                    var labelListEntity = selectedLabelAdapter?.getItem(position)
                    // Removes the tapped entity, clears its selected mark in fl_user_label and
                    // refreshes both flows.
                    selectedLabels.remove(labelListEntity)
                    fl_user_label.removeItem(labelListEntity?.label_id.toString())
                    fl_user_label.refresh()
                    setupSelectedLabelAdapter(selectedLabels)
                }
            })
        } else {
            fl_select_label.refresh()
        }
        // INVISIBLE keeps the hint's space in the layout when labels exist.
        tv_label_empty.visibility = if (list.size != 0) View.INVISIBLE else View.VISIBLE
    }

    override fun onDestroyView() {
        sv_select_label.viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDestroyView()
    }

    // Runs on every layout pass, so the selected list stays scrolled to its bottom as items are
    // added.
    override fun onGlobalLayout() {
        sv_select_label?.fullScroll(ScrollView.FOCUS_DOWN)
    }

    // Casts the emitted value to a label list, copies it, builds tab titles from cate_name and
    // shows the first category. An empty list gives no tabs and an empty label flow.
    class CateTabObserver<T : Any>(val fragment: EditLabelFragment) : Observer<T> {
        override fun onChanged(t: T?) {
            var list = t as List<LabelListEntity>?
            var categoryList = ArrayList<LabelListEntity>()
            if (list?.isNotEmpty() == true) {
                categoryList.addAll(list)
            }
            var labelTags = categoryList.map { it.cate_name }.toTypedArray()
            fragment.tab_user_label.setTabData(labelTags)
            fragment.tab_user_label.setOnTabSelectListener(CateTabSelectListener(categoryList, fragment))
            fragment.applyLabels(if (categoryList.isEmpty()) null else categoryList[0])
        }

        class CateTabSelectListener(val list: ArrayList<LabelListEntity>, val fragment: EditLabelFragment): TabSelectListener {
            override fun onTabSelect(position: Int) {
                // Indexes the category list captured when the tabs were built, so tab positions
                // match that snapshot.
                fragment.applyLabels(list[position])
            }

            override fun onTabReselect(position: Int) {
            }

        }
    }

    // Registers this fragment as a FRAGMENT route, keyed in the map by its path.
    class Route: RouteRegister {
        override fun registerRoute(data: MutableMap<String, RouteMeta>) {
            var meta = RouteMeta.of(RouteType.FRAGMENT, EditLabelFragment::class.java, "liudao://edit/label")
            data[meta.path] = meta
        }
    }
}
