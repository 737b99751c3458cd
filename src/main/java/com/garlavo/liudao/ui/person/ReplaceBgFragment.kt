/*
 * Shows a list of background images from the view model and lets the user set one as the
 * background through an action sheet. Loading starts when the enter animation ends. Each bgList
 * result is copied into entities, and the adapter is then built or refreshed. Choosing the sheet
 * item shows a progress dialog and asks the view model to apply that item. The successData and
 * errorData observers close the dialog and show a toast, and success also redraws the rows.
 */
package com.garlavo.liudao.ui.person

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garlavo.liudao.AppRes.ViewIds
import com.garlavo.liudao.R
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.adapter.ReplaceBgAdapter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.ReplaceBgEntity
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AppTitleBar

class ReplaceBgFragment : MVVMFragment() {

    /**
     * Built on the first list delivery and stays null until then.
     */
    private var adapter: ReplaceBgAdapter? = null
    /**
     * One instance for the fragment's lifetime: it is refilled on each bgList result, handed to
     * the adapter and passed to setBackground.
     */
    private val entities = ArrayList<ReplaceBgEntity>()

    private fun showData(list: ArrayList<ReplaceBgEntity>) {
        // The first call sets the layout manager, the adapter and the item click. Later calls only
        // notify, relying on the adapter still showing this same refilled list.
        if (adapter == null) {
            adapter = ReplaceBgAdapter(mContext, list, R.layout.recycler_item_replace_bg)
            view?.findViewById<RecyclerView>(ViewIds.rv_replace_bg)?.layoutManager = LinearLayoutManager(mContext)
            view?.findViewById<RecyclerView>(ViewIds.rv_replace_bg)?.adapter = adapter
            adapter?.setOnItemClickListener { item ->
                ActionSheet(mContext).builder()
                        .addSheetItem("设为背景图", "#333333", object : ActionSheet.OnSheetItemClickListener {
                            override fun onClick(which: Int) {
                                // 设置背景
                                mActivity.showProgressDialog()
                                (getPresenter() as BindPhoneViewModel?)?.setBackground(item, entities)
                            }
                        })
                        .setCancelable(false)
                        .show()
            }
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_replace_bg
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        (getPresenter() as BindPhoneViewModel?)?.loadBgList()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        view?.findViewById<AppTitleBar>(ViewIds.title_bar)?.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
    }

    override fun createPresenter(): BindPhoneViewModel {
        return BindPhoneViewModel(mContext)
    }

    override fun onPresenterReady() {
        super.onPresenterReady()

        observe((getPresenter() as BindPhoneViewModel?)?.bgList, object : DataCallback<List<ReplaceBgEntity>> {
            override fun onChanged(result: List<ReplaceBgEntity>?) {
                // The list is emptied and refilled in place rather than replaced, so the list
                // object given to the adapter stays the one that is notified.
                entities.clear()
                ViewUtils.addAll(entities, result)
                showData(entities)
            }
        })

        observe((getPresenter() as BindPhoneViewModel?)?.successData, object : DataCallback<Any> {
            override fun onChanged(result: Any?) {
                mActivity.dismissProgressDialog()
                UiUtils.showToast(mContext, "设置成功")
                // Redraws every row after the background is set, so the list reflects the change
                // made through entities.
                adapter?.notifyDataSetChanged()
            }
        })

        observe((getPresenter() as BindPhoneViewModel?)?.errorData, object : DataCallback<String> {
            override fun onChanged(result: String?) {
                // The dialog is closed on failure too, and the error text from the view model is
                // shown as the toast.
                mActivity.dismissProgressDialog()
                UiUtils.showToast(mContext, result)
            }
        })
    }

}
