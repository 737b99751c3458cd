/*
 * Lets the user pick a removal reason from a fixed single-choice list or type one, then returns it
 * to the calling fragment. submitReason holds the current answer. A fixed row sets it directly,
 * while choosing the last row shows the text field, whose changes overwrite it. Submit puts
 * submitReason into a result bundle and pops. The nested Route registers the fragment under its
 * router path.
 */
package com.garlavo.liudao.ui.breaks

import android.app.Activity.RESULT_OK
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.SingleChoiceAdapter
import com.garlavo.liudao.setVisible
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import kotlinx.android.synthetic.main.fragment_submit_reason.*

class SubmitReasonFragment : BaseFragment() {

    private var submitReason: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_submit_reason
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener {
            pop()
        }

        // Each edit overwrites submitReason, and submit is enabled only for non-empty text;
        // choosing a fixed row later re-enables it regardless of the field.
        RxTextView.textChanges(et_submit_reason).subscribe {
            btn_submit.isEnabled = it.isNotEmpty()
            submitReason = it.toString()
        }

        btn_submit.setOnClickListener {
            val bundle = Bundle()
            // The receiving fragment reads the answer from its result bundle under this key.
            bundle.putString("submit_reason", submitReason)
            setFragmentResult(RESULT_OK, bundle)
            pop()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The click handler treats the last position as the free-text choice, so any new fixed
        // reason has to go before the final entry.
        val reasonList = ArrayList<String>()
        reasonList.add("投稿与主题不符")
        reasonList.add("使用非本人的照片/视频冒充")
        reasonList.add("照片/视频模糊难以辨认")
        reasonList.add("其他")
        setupReasonList(reasonList)
    }

    private fun setupReasonList(reasonList: ArrayList<String>) {

        var adapter: SingleChoiceAdapter = SingleChoiceAdapter(context, reasonList, R.layout.recycler_item_feedback_reason)
        rv_submit_reason.layoutManager = LinearLayoutManager(context)
        rv_submit_reason.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View?, position: Int) {
                val reason = adapter.getItem(position) as String
                // Tapping the row that is already chosen does nothing. Because "Other" leaves
                // submitReason null or the typed text, tapping "Other" again still passes this
                // check and reruns the branch below.
                if (reason != submitReason) {
                    // Clears the previous row's flag before setting the new one, so only one row
                    // stays checked; the full refresh redraws both rows.
                    adapter.checkedStates[adapter.selectedIndex] = false
                    adapter.checkedStates[position] = true
                    adapter.selectedIndex = position

                    adapter.notifyDataSetChanged()

                    // Other
                    if (position == adapter.itemCount - 1) {
                        et_submit_reason.setVisible(true)
                        // Setting the same text fires textChanges again, so submitReason is
                        // restored from what was typed earlier, and the cursor is moved to its
                        // end.
                        et_submit_reason.setText(et_submit_reason.text)
                        et_submit_reason.setSelection(et_submit_reason.text.length)
                        // Without typed text, this drops a fixed reason chosen earlier so it can't
                        // be submitted by mistake.
                        if (et_submit_reason.text.isEmpty()) submitReason = null
                    } else {
                        et_submit_reason.setVisible(false)
                        btn_submit.isEnabled = true
                        submitReason = reason
                    }
                }
            }
        })
    }

    class Route : RouteRegistry {
        override fun registerRoute(registry: MutableMap<String, RouteMeta>) {
            // The registry is keyed by the route's path, so registering another route with the
            // same path replaces this one.
            RouteMeta.of(RouteType.FRAGMENT, SubmitReasonFragment::class.java, "liudao://break/submit/reason")
                    .also { registry[it.path] = it }
        }
    }
}
