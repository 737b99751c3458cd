/*
 * Shows the impressions others have left for the user in a flow layout, with a headline giving
 * their total count. Once the enter animation ends, loadImpressions is requested from the view
 * model, and onPresenterReady subscribes to its impressions and errorMessage data. Each
 * impressions update refills the impressions field, redraws the flow layout and recomputes the
 * total; errors appear as toasts.
 */
package com.garlavo.liudao.ui.person

import android.os.Bundle
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.adapter.ImpressionAdapter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.ImpressionEntity
import com.garlavo.liudao.widget.AutoFlowLayout
import com.renvafen.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_my_impression.*

//我的印象页
class MyImpressionFragment : MVVMFragment() {

    private var adapter: ImpressionAdapter? = null
    // One list instance for the fragment's life: it is passed to the adapter on first display and
    // afterwards refilled in place, never replaced.
    private val impressions = ArrayList<ImpressionEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_impression
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        (getPresenter() as BindPhoneViewModel?)?.loadImpressions()
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun createViewModel(): BindPhoneViewModel {
        return BindPhoneViewModel(context)
    }

    override fun onPresenterReady() {
        super.onPresenterReady()

        observe((getPresenter() as BindPhoneViewModel?)?.impressions, object : DataCallback<List<ImpressionEntity>> {
            override fun onChanged(data: List<ImpressionEntity>?) {
                // Cleared first so each update replaces the previous entries instead of adding to
                // them.
                impressions.clear()
                ViewUtils.copyList(impressions, data)
                showImpressions(impressions)

                // The total is the sum of each entry's num, not the number of entries: nums 2 and
                // 3 give 5.
                var allNum = 0
                for (impression in impressions) {
                    allNum += impression.num
                }
                tv_impression_issued.text = String.format("%1\$s人对你发布了印象评价", allNum)
            }
        })

        observe((getPresenter() as BindPhoneViewModel?)?.errorMessage, object : DataCallback<String> {
            override fun onChanged(data: String?) {
                ToastUtils.show(context, data)
            }
        })
    }

    private fun showImpressions(entities: ArrayList<ImpressionEntity>) {
        // The adapter is built only on the first update; later updates just call refresh on the
        // flow layout after the impressions list has been refilled.
        if (adapter == null) {
            adapter = ImpressionAdapter(context, entities, R.layout.list_item_my_impression)
            (fl_my_impression as AutoFlowLayout<ImpressionEntity>).adapter = adapter
        } else {
            fl_my_impression.refresh()
        }
    }
}
