/*
 * Shows received apply messages in a pull-to-refresh list, where the user can open an applicant's
 * home page, agree or refuse. The first load starts from onLazyInitView through the pull layout,
 * whose listener calls onRefresh, which asks ApplyReceivedPresenter for the list. loadData
 * observes three presenter streams. List results go to the base class's updateListData, handle
 * results redraw the rows, and errors show a toast. Both the handle and error observers dismiss
 * the loading indicator that the agree and refuse dialogs show. bindList builds the adapter chain
 * on its first call and afterwards only notifies it.
 */
package com.garlavo.liudao.ui.message

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.ApplyMsgAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.model.entity.ApplyMsgEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.MessageDialog
import kotlinx.android.synthetic.main.fragment_apply_received.*

class ApplyReceivedFragment : BaseListFragment() {

    companion object {
        fun newInstance(args: Bundle): ApplyReceivedFragment {
            val fragment = ApplyReceivedFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_apply_received
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starts the first load through the pull layout, which reaches onRefresh by way of the
        // listener set in viewCreate.
        pr_layout.autoRefresh()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // The qualified this is required: inside the anonymous listener, a plain
                // onRefresh() would call the listener's own method and recurse.
                this@ApplyReceivedFragment.onRefresh()
            }
        })
    }

    override fun bindList(list: ArrayList<ApplyMsgEntity>) {
        // Adapters are built only once, while adapter() is still null. Later calls just notify the
        // existing chain and do not hand the new list to the adapter.
        if (adapter() == null) {
            setAdapter(ApplyMsgAdapter(mContext, list, R.layout.recycler_item_apply_received))
            rv_msg_list.initLayoutManager(1)
            // The RecyclerView gets the outer wrapped adapter from listAdapter(), while the click
            // listener below is set on the inner ApplyMsgAdapter from adapter().
            setListAdapter(wrapAdapter(object : EmptyStateAdapter(mContext, adapter()) {

                override fun bindEmptyView(v: View) {
                    super.bindEmptyView(v)

                    val textView: TextView = v.findViewById(R.id.tv_empty_title)
                    textView.text = "暂无数据"
                }
            }.apply {
                this.setEmptyView(R.layout.view_loading_data_empty)
            }))
            rv_msg_list.adapter = listAdapter()
            (adapter() as ApplyMsgAdapter?)?.let {
                it.setOnApplyActionListener(object : ApplyMsgAdapter.OnApplyActionListener {
                    override fun onItemClick(applyMsgEntity: ApplyMsgEntity) {
                        val bundle = Bundle().apply {
                            putString("user_id", applyMsgEntity.user_id)
                        }
                        (parentFragment as BaseFragment).start(UserHomeFragment.newInstance(bundle))
                    }

                    override fun onAgree(item: ApplyMsgEntity) {
                        MessageDialog(mContext)
                                .builder()
                                .setTitle("提示")
                                .setMsg("是否允许对方请求?")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // The loading indicator stays up until handleApplyData or
                                        // errorData fires. Agree passes action 1 here and refuse
                                        // passes 2 below.
                                        mActivity.showLoading()
                                        (getPresenter() as ApplyReceivedPresenter?)?.handleApply(item, 1)
                                    }
                                })
                                .show()
                    }

                    override fun onRefuse(item: ApplyMsgEntity) {
                        MessageDialog(mContext)
                                .builder()
                                .setTitle("提示")
                                .setMsg("是否拒绝对方请求?")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        mActivity.showLoading()
                                        (getPresenter() as ApplyReceivedPresenter?)?.handleApply(item, 2)
                                    }
                                })
                                .show()
                    }
                })
            }
        } else {
            listAdapter()?.notifyDataSetChanged()
        }
    }

    override fun onRefresh() {
        // Refresh and reload send the same request: type 1 with the current page from the base
        // class.
        super.onRefresh()
        (getPresenter() as ApplyReceivedPresenter?)?.getApplyList(1, currentPage())
    }

    override fun onReload() {
        super.onReload()
        (getPresenter() as ApplyReceivedPresenter?)?.getApplyList(1, currentPage())
    }


    override fun createPresenter(): BasePresenter {
        return newPresenter()
    }

    override fun loadData() {
        super.loadData()
        observe((getPresenter() as ApplyReceivedPresenter?)?.applyListData(), object : DataCallback<MultiPageEntity<ApplyMsgEntity>> {
            override fun onChanged(t: MultiPageEntity<ApplyMsgEntity>?) {
                // A cached result leaves the refresh spinner running for the live result. A null
                // value counts as non-cache, because null != true, so it ends the refresh.
                if (t?.isCache != true) {
                    pr_layout.finishRefresh()
                }
                updateListData(t)
            }
        })
        observe((getPresenter() as ApplyReceivedPresenter?)?.handleApplyData, object : DataCallback<Any> {
            override fun onChanged(t: Any?) {
                mActivity.dismissLoading()
                // Redraws the current rows without requesting the list again.
                listAdapter()?.notifyDataSetChanged()
            }
        })
        observe((getPresenter() as ApplyReceivedPresenter?)?.errorData, object : DataCallback<String> {
            override fun onChanged(t: String?) {
                mActivity.dismissLoading()
                // Errors can come from either a list load or an apply action, so both the loading
                // indicator and the refresh spinner are closed.
                pr_layout.finishRefresh()
                ToastUtils.show(mContext, t)
            }
        })
    }

    // createPresenter delegates to this, building the presenter with the fragment's context.
    fun newPresenter(): ApplyReceivedPresenter {
        return ApplyReceivedPresenter(mContext)
    }
}
