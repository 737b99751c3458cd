/*
 * Lets the user pick up to 20 labels, grouped by category tabs, and returns them to the previous
 * fragment as a result. The view model loads categories after the enter animation, and its
 * observer fills the tabs and shows the first category's labels in fl_user_label. selectedLabels
 * starts with the labels from UserManager and is shown in fl_select_label. Each adapter holds the
 * same list as a field here, so the code changes those lists in place and calls refresh instead of
 * rebuilding adapters.
 */
package com.garlavo.liudao.ui.person

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.adapter.LabelListAdapter
import com.garlavo.liudao.adapter.SelectedLabelAdapter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.entity.LabelListEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.widget.AutoFlowLayout
import com.renvafen.tablayout.listener.OnTabSelectListener
import com.renvafen.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_user_label.*

class UserLabelFragment:MVVMFragment<BindPhoneViewModel>(), ViewTreeObserver.OnGlobalLayoutListener {

    private var labelAdapter:LabelListAdapter? = null
    private var selectedLabelAdapter:SelectedLabelAdapter? = null
    // This same instance is given to LabelListAdapter, so it is cleared and refilled in place
    // rather than reassigned.
    private val labels = ArrayList<LabelListEntity>()
    private val selectedLabels = ArrayList<UserLabelEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_label
    }

    override fun viewCreate(saveInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }

        // The confirm action rejects an empty selection, and fewer than three labels when
        // LocalDataCache.sex2 is 2. Otherwise it hands selectedLabels back under "selected_label"
        // with RESULT_OK.
        title_bar.setOnClickListener {
            if(selectedLabels.isEmpty()) {
                ToastUtils.show(context, "请选择标签")
            } else if(LocalDataCache.sex2 == 2 && selectedLabels.size < 3){
                ToastUtils.show(context, "最少选择3个标签")
            } else {
                val bundle = Bundle()
                bundle.putParcelableArrayList("selected_label", selectedLabels)
                setFragmentResult(RESULT_OK, bundle)
                pop()
            }
        }

        // On each layout pass the selected-label scroll view scrolls to its bottom, so newly added
        // chips stay visible. The listener is removed in onDestroyView.
        sv_select_label.viewTreeObserver.addOnGlobalLayoutListener(this)

    }

    override fun onDestroyView() {
        sv_select_label.viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Loading waits until the enter animation ends. The user's existing labels are copied into
        // selectedLabels, and their ids are added to fl_user_label so it knows they are chosen.
        this.presenter?.loadLabels(1, LocalDataCache.sex2)
        UserManager.instance.labelList?.let {
            selectedLabels.addAll(it)
            it.forEach {
                fl_user_label.addItem(it.label_id.toString())
            }

        }
        refreshSelectedLabels(selectedLabels)
    }


    override fun onGlobalLayout() {
        val scrollView = sv_select_label as ScrollView?
        scrollView?.fullScroll(View.FOCUS_DOWN)
    }

    override fun createPresenter(): BindPhoneViewModel {
        return BindPhoneViewModel(context)
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        presenter?.labelsData.observe(object :DataCallback<List<LabelListEntity>>{
            override fun onChanged(data: List<LabelListEntity>?) {
                // A null or empty result gives no tabs and calls updateLabels(null), which empties
                // the label flow.
                val categories = ArrayList<LabelListEntity>()
                if(data != null && !data.isEmpty()) {
                    categories.addAll(data)
                }
                val texts = Array(categories.size) {
                    categories[it].cate_name
                }

                tab_user_label.setTabData(texts)
                tab_user_label.setOnTabSelectListener(object :OnTabSelectListener{
                    override fun onTabReselect(position: Int) {
                    }

                    override fun onTabSelect(position: Int) {
                        // categories is captured by this listener, so a tab position indexes the
                        // list built in this callback.
                        updateLabels(categories[position])
                    }

                })
                val category = if(!categories.isEmpty()) categories[0] else null
                updateLabels(category)

            }

        })
        presenter?.messageData.observe(object :DataCallback<String>{
            override fun onChanged(data: String?) {
                ToastUtils.show(context, data)
            }
        })
    }

    private fun updateLabels(entity: LabelListEntity?) {
        labels.clear()
        // A null category or a null label list leaves the flow empty.
        entity?.labels?.let {
            if(!it.isEmpty()) labels.addAll(it)
        }
        setupLabelFlow(labels)
    }

    private fun setupLabelFlow(labels: ArrayList<LabelListEntity>) {
        // The adapter is built once around the labels field. Later calls only refresh, which
        // relies on labels having been refilled in place.
        if(labelAdapter == null) {
            labelAdapter = LabelListAdapter(context, labels, R.layout.list_item_user_label2)
            (fl_user_label as AutoFlowLayout<LabelListEntity>).setAdapter(labelAdapter)
            fl_user_label.setOnItemClickListener { i, view ->
                val entity = labelAdapter?.getItem(i)
                // Tapping an already selected label deselects it, otherwise it is added (max 20)
                var find = false
                // Labels are matched by label_id. The removal inside the loop is followed straight
                // away by break, so iteration never continues over the changed list.
                for(item in selectedLabels) {
                    if(entity?.label_id == item.label_id) {
                        selectedLabels.remove(item)
                        find = true
                        break
                    }
                }
                if(!find) {
                    if(selectedLabels.size >= 20) {
                        // At the limit of 20, the tapped view's selected state is cleared and
                        // nothing is added.
                        view.isSelected = false
                        ToastUtils.show(context, "最多只能选择20个标签")
                    } else {
                        fl_user_label.addItem(entity?.label_id.toString())
                        selectedLabels.add(UserLabelEntity(entity?.label_id ?: 0, entity?.name))
                        refreshSelectedLabels(selectedLabels)
                    }
                } else {
                    // Here only the selected flow is refreshed, and the empty hint is shown once
                    // nothing is left, instead of calling refreshSelectedLabels.
                    fl_user_label.removeItem(entity?.label_id.toString())
                    fl_select_label.refresh()
                    if(selectedLabels.isEmpty())  {
                        tv_label_empty.setVisible(true)
                    }
                }

            }
        } else {
            fl_user_label.refresh()
        }
    }

    private fun refreshSelectedLabels(list: ArrayList<UserLabelEntity>) {

        if(selectedLabelAdapter == null) {
            // The adapter is created once around the first list passed in, which is
            // selectedLabels, so later refreshes show its current content.
            selectedLabelAdapter = SelectedLabelAdapter(context, list, R.layout.list_item_selected_label)
            (fl_select_label as AutoFlowLayout<UserLabelEntity>).setAdapter(selectedLabelAdapter)


            fl_select_label.setOnItemClickListener { i, v ->
                val entity = selectedLabelAdapter?.getItem(i)
                // Removal here goes by equality of the entity, not by label_id as in the other
                // flow. The label's id is then dropped from fl_user_label, and the recursive call
                // takes the refresh branch.
                selectedLabels.remove(entity)
                fl_user_label.removeItem(entity?.label_id.toString())
                fl_user_label.refresh()
                refreshSelectedLabels(selectedLabels)
            }
        } else {
            fl_select_label.refresh()
        }
        // INVISIBLE keeps the hint's space in the layout while labels exist.
        tv_label_empty.visibility = if(list.size == 0) View.VISIBLE else View.INVISIBLE
    }

    companion object

}
