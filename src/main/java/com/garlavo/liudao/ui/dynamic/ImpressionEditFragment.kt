/*
 * Lets the user rate another user by picking up to three labels from a flow layout and submitting
 * them through a UserHomePresenter. The target user's id, name, avatar and sex come from the
 * fragment arguments. Once the enter animation ends, the fragment shows the avatar and prompt and
 * asks the presenter for labels. Observers registered in onPresenterReady feed the label list into
 * updateLabels and setupLabels, and also handle the submit result and errors. The submit button
 * joins the checked labels' tags and sends them with the user id, keeping the loading indicator up
 * until one of those observers fires.
 */
package com.garlavo.liudao.ui.dynamic

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.LabelListAdapter
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.entity.LabelListEntity
import com.garlavo.liudao.widget.AutoFlowLayout
import com.garlavo.liudao.widget.FlowAdapter
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar

class ImpressionEditFragment : MVVMFragment() {

    companion object {
        /**
         * Callers must put user_id, user_name, head_image and user_sex into the bundle, since
         * viewCreate reads them back from the arguments.
         */
        fun newInstance(bundle: Bundle): ImpressionEditFragment {
            val fragment = ImpressionEditFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Every getPresenter() cast in this class relies on the presenter being a UserHomePresenter.
     */
    override fun createPresenter(): BasePresenter {
        return createViewModel()
    }

    fun createViewModel(): UserHomePresenter {
        return UserHomePresenter(requireContext())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_impression_edit
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Uses the headImage and userName fields filled in viewCreate, and falls back to the
        // default avatar drawable; the labels requested by loadData arrive through the
        // getLabelList observer.
        ToastUtils.loadImage(requireContext(), requireView().findViewById<ImageView>(ViewIds.iv_user_avatar), headImage, R.drawable.ic_user_avatar_default)
        requireView().findViewById<TextView>(ViewIds.tv_user_impression).text = String.format("和 %1\$s 交友感觉如何？", userName)
        (getPresenter() as UserHomePresenter?)?.loadData(2, userSex)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(ViewIds.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })
        userId = requireArguments().getString("user_id")
        userName = requireArguments().getString("user_name")
        headImage = requireArguments().getString("head_image")
        // Bundle.getInt returns 0 when the key is absent, so the field's initial value of 2 is
        // replaced either way.
        userSex = requireArguments().getInt("user_sex")
        requireView().findViewById<Button>(ViewIds.btn_submit).setOnClickListener(object: View.OnClickListener {

            override fun onClick(v: View?) {
                // Only the commentResult and errorMessage observers in onPresenterReady hide this
                // indicator again.
                baseActivity.showLoading()
                val valueStr = StringBuilder()
                // Joins the String tags of the checked label views with commas, so tags "a" and
                // "b" give "a,b". Tags of any other type are skipped, and with nothing checked an
                // empty string is submitted.
                requireView().findViewById<AutoFlowLayout<LabelListEntity>>(ViewIds.fl_user_label).getCheckedViews().forEach {
                    val value = it.tag
                    if (value is String) {
                        if (valueStr.toString().isEmpty()) {
                            valueStr.append(value)
                        } else {
                            valueStr.append(",").append(value)
                        }
                    }
                }
                val s: UserHomePresenter ?=getPresenter() as UserHomePresenter?
                s?.submitImpression(userId, valueStr.toString())
            }

        })
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        // Each observer is registered on the presenter's live data, so results arrive
        // asynchronously after loadData or submitImpression.
        observe((getPresenter() as UserHomePresenter?)?.getLabelList(), object : DataCallback<List<LabelListEntity>> {
            override fun onChanged(result: List<LabelListEntity>?) {
                updateLabels(result)
            }
        })
        observe((getPresenter() as UserHomePresenter?)?.commentResult, object : DataCallback<Int> {
            override fun onChanged(result: Int?) {
                baseActivity.hideLoading()
                // A successful submit closes this fragment after the toast is shown.
                ToastUtils.show(requireContext(), "评价成功，过审后展示")
                pop()
            }
        })
        observe((getPresenter() as UserHomePresenter?)?.errorMessage, object : DataCallback<String> {
            override fun onChanged(result: String?) {
                baseActivity.hideLoading()
                ToastUtils.show(requireContext(), result)
            }
        })
    }

    private var labelAdapter: LabelListAdapter? = null
    private var userId: String? = null
    private var userName: String? = null
    private var headImage: String? = null
    private var userSex = 2
    private val labels = ArrayList<LabelListEntity>()
    /**
     * Only the first entity's labels are displayed. For example, a result whose first entry holds
     * labels x, y and z shows those three. A null or empty result, or a null labels field, leaves
     * the list cleared, and setupLabels still runs so the layout shows nothing.
     */
    private fun updateLabels(labelList: List<LabelListEntity>?) {
        labels.clear()
        if (labelList != null && labelList.isNotEmpty()) {
            labelList[0].labels?.let {
                if (it.isNotEmpty()) {
                    labels.addAll(it)
                }
            }
        }
        setupLabels(labels)
    }

    private fun setupLabels(labels: ArrayList<LabelListEntity>) {
        // The adapter is built once around the same labels list instance. Later updates change
        // that list in place and only call refresh, so labels must never be reassigned.
        if (labelAdapter == null) {
            labelAdapter = LabelListAdapter(requireContext(), labels, R.layout.list_item_user_label2)
            requireView().findViewById<AutoFlowLayout<LabelListEntity>>(ViewIds.fl_user_label).setAdapter(labelAdapter as FlowAdapter<LabelListEntity>)
            requireView().findViewById<AutoFlowLayout<LabelListEntity>>(ViewIds.fl_user_label).setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
                override fun onItemClick(position: Int, view: View) {
                    val checkedList = requireView().findViewById<AutoFlowLayout<LabelListEntity>>(ViewIds.fl_user_label).getCheckedViews()
                    val count = checkedList.size
                    // at most three labels may be selected; undo the extra selection
                    if (count > 3) {
                        view.isSelected = false
                        checkedList.remove(view)
                        ToastUtils.show(requireContext(), "标签最多只能选择3个")
                    }
                    // The count is taken before any removal, so with four checked the extra one is
                    // unchecked but the button stays enabled; it is disabled only when nothing is
                    // checked.
                    requireView().findViewById<Button>(ViewIds.btn_submit).isEnabled = count > 0
                }

            })
        } else {
            requireView().findViewById<AutoFlowLayout<LabelListEntity>>(ViewIds.fl_user_label).refresh()
        }
    }
}
