/*
 * Screen for picking one style from a three-column grid and saving it. initLazyData asks the view
 * model for the styles. The styleList observer refills the shared styles list, builds or refreshes
 * the grid, and copies the view model's current selection into selectedStyle. Item clicks move the
 * isSelected flag and update selectedStyle, and the right title sends that choice to updateStyle
 * behind a loading indicator. eventLiveData closes the screen, and messageLiveData shows a toast;
 * both dismiss the indicator.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.AppResources.ViewIds
import com.garlavo.liudao.adapter.StyleAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.StyleListEntity
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AppTitleBar

class EditStyleFragment : LifecycleFragment<StyleViewModel>() {

    /**
     * The adapter receives this same list instance, and later loads refill it in place, so a plain
     * notifyDataSetChanged is enough to show new data.
     */
    private val styles = ArrayList<StyleListEntity>()
    private var adapter: StyleAdapter? = null
    private var selectedStyle: StyleListEntity? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupStyleList(styles: ArrayList<StyleListEntity>) {
        // The layout manager, item decoration and click listener are set up only once. Later loads
        // only refresh the grid, so decorations are never added twice.
        if (adapter == null) {
            adapter = StyleAdapter(context, styles, R.layout.recycler_item_select_style)
            requireView().findViewById<RecyclerView>(ViewIds.rv_style_list).layoutManager = GridLayoutManager(context, 3)
            requireView().findViewById<RecyclerView>(ViewIds.rv_style_list).addItemDecoration(GridSpacingDecoration())
            requireView().findViewById<RecyclerView>(ViewIds.rv_style_list).adapter = adapter
            adapter?.setOnItemClickListener { _, position ->
                val curSelectStyle = adapter?.getItem(position)
                // Tapping the style that is already selected changes nothing.
                if (selectedStyle?.style_id == curSelectStyle?.style_id) {
                    return@setOnItemClickListener
                }
                // The old item's flag is cleared before the new one is set, so at most one item
                // shows as selected.
                selectedStyle?.isSelected = false
                curSelectStyle?.isSelected = true
                adapter?.notifyDataSetChanged()
                selectedStyle = curSelectStyle
            }
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(ViewIds.title_bar).setLeftLayoutClickListener { popBack() }
        requireView().findViewById<AppTitleBar>(ViewIds.title_bar)
            .setRightTitleClickListener {
                // With no selection, a toast is shown and no request is sent.
                if (selectedStyle == null) {
                    UiUtils.showToast(context, "请选择气质")
                    return@setRightTitleClickListener
                }
                mActivity.showLoading()
                viewModel.updateStyle(selectedStyle)
            }
    }

    override fun initLazyData(savedInstanceState: Bundle?) {
        super.initLazyData(savedInstanceState)
        viewModel.loadStyles()
    }

    override fun initObserver() {

        viewModel.styleList.observe(this, Observer { styleList ->
            styles.clear()
            // A null or empty result leaves the grid empty, but setupStyleList still runs so the
            // view refreshes.
            if (!styleList.isNullOrEmpty()) {
                styles.addAll(styleList)
            }
            setupStyleList(styles)

            // This is read after the list is bound, so a selection preset by the view model
            // becomes the baseline for the same-item check in the click handler.
            selectedStyle = viewModel.selectedStyle
        })

        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            popBack()
        })

        viewModel.messageLiveData.observe(this, Observer {message ->
            mActivity.dismissLoading()
            UiUtils.showToast(context, message)
        })

    }

    // Shifts the three grid columns horizontally, alternating the offsets from row to row.
    class GridSpacingDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val curPosition = parent.getChildLayoutPosition(view)
            // The branches cover columns 0, 2 and 1. For column 2, (p+1)/3 is the row number plus
            // one, and for column 1, (p+2)/3 is also the row number plus one. That flips the
            // parity, so even rows get left offsets of 108, 62 and 16, and odd rows get 48, 2 and
            // -44. For example, p=5 gives 6/3=2, which is even, so the offset is -44.
            when {
                curPosition % 3 == 0 -> {
                    outRect.left = if ((curPosition / 3) % 2 == 0) ScreenAdapter.adaptWidth(108) else ScreenAdapter.adaptWidth(48)
                }
                (curPosition + 1) % 3 == 0 -> {
                    outRect.left = if ((curPosition + 1) / 3 % 2 == 0) ScreenAdapter.adaptWidth(-44) else ScreenAdapter.adaptWidth(16)
                }
                else -> {
                    outRect.left = if ((curPosition + 2) / 3 % 2 == 0) ScreenAdapter.adaptWidth(2) else ScreenAdapter.adaptWidth(62)
                }
            }
            // Every item gets the same top gap, including items in the first row.
            outRect.top = ScreenAdapter.adaptHeight(44)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_style
    }

    class Route : RouteRegistry {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            // The route is registered under its own path as the map key.
            RouteMeta.of(RouteType.FRAGMENT, EditStyleFragment::class.java, "liudao://edit/style").also {
                map[it.path] = it
            }
        }
    }
}
