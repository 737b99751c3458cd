/*
 * Shows a three-column grid of styles fetched through the login view model, lets the user mark
 * one, and submits its style_id. setupViews shows a progress dialog and asks for the list. The
 * observers registered in initView each dismiss that dialog: one fills the grid, one moves on to
 * the next login step, and one toasts a message. The current pick is kept both in selectedStyle
 * and in each item's isSelected flag. Route maps the fragment under its path in the router table.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.StyleAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.StyleListEntity
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils

class SelectStyleFragment :
    LifecycleFragment<LoginViewModel>() {

    /**
     * Cleared in onDestroyView, so the next view builds a new adapter and wires it to the new
     * RecyclerView.
     */
    private var styleAdapter: StyleAdapter? = null
    private var selectedStyle: StyleListEntity? = null
    /**
     * Handed to the adapter once; later loads refill it in place and only notify the adapter.
     */
    private val styleList = ArrayList<StyleListEntity>()

    override fun getLayoutId() = R.layout.fragment_select_style

    override fun onDestroyView() {
        super.onDestroyView()
        styleAdapter = null
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Nothing is sent until an item has been tapped, so a toast is shown instead.
            if (selectedStyle == null) {
                UiUtils.showToast(context, "请选择气质")
                return@setOnClickListener
            }
            // Closed by the eventLiveData or messageLiveData observer, whichever fires for this
            // update.
            mActivity.showProgressDialog()
            viewModel.updateStyle(selectedStyle?.style_id)
        }
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        mActivity.showProgressDialog()
        viewModel.loadStyleList()
    }

    override fun initView() {
        viewModel.getStyleList()?.observe(this, Observer {
            val list = it
            mActivity.dismissProgressDialog()
            // An empty or null result clears the grid rather than leaving the previous items.
            styleList.clear()
            if (!list.isNullOrEmpty()) {
                styleList.addAll(list)
            }
            setupStyleList(styleList)
        })

        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissProgressDialog()
            // LocalDataCache.loginStep picks the next screen, so this fragment does not name its
            // successor.
            LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, mActivity, this)
        })

        viewModel.messageLiveData.observe(this, Observer {
            mActivity.dismissProgressDialog()
            UiUtils.showToast(context, it)
        })
    }

    private fun setupStyleList(styleList: ArrayList<StyleListEntity>) {
        // Only the first load after a view is created sets up the layout manager, decoration,
        // adapter and click handling.
        if (styleAdapter == null) {
            styleAdapter = StyleAdapter(context, styleList, R.layout.recycler_item_select_style)
            val layoutManager = GridLayoutManager(context, 3)
            view!!.findViewById<RecyclerView>(R.id.rv_style_list).layoutManager = layoutManager
            view!!.findViewById<RecyclerView>(R.id.rv_style_list).addItemDecoration(
                StyleItemDecoration()
            )
            view!!.findViewById<RecyclerView>(R.id.rv_style_list).adapter = styleAdapter
            styleAdapter?.setOnItemClickListener(
                object : BaseRecyclerAdapter.OnItemClickListener {
                    override fun onItemClick(v: View?, pos: Int) {
                        val item = styleAdapter?.getItem(pos)
                        // Tapping the already-selected style changes nothing, so a pick cannot be
                        // cleared by tapping it again.
                        if (selectedStyle?.style_id != item?.style_id) {
                            selectedStyle?.isSelected = false
                            item?.isSelected = true
                            styleAdapter?.notifyDataSetChanged()
                            selectedStyle = item
                        }
                    }
                }
            )
        } else {
            styleAdapter?.notifyDataSetChanged()
        }
    }

    // 三列网格, 奇偶行左右错开排列
    class StyleItemDecoration internal constructor() :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Offsets depend only on layout position, so rows alternate between two patterns. Row
            // 0 (positions 0, 1, 2) gets left offsets 108, 62, 16. Row 1 (positions 3, 4, 5) gets
            // 48, 2, -44, shifting every column 60 units left.
            val position = parent.getChildLayoutPosition(view)
            val lines = 3//列数
            val horIntervalOdd = 108 //第一列左距离
            val horIntervalEven = 48 //第一列左距离
            val mOddLineRight = 16//第三列左距离
            val mEvenLineRight = -44//第三列左距离
            val mLineLeftDes = 2//第二列左距离
            val mLineEvenRightDes = 62//第二列左距离


            if (position % lines == 0) {
                val lineNumber = position / lines
                val isOdd = lineNumber % 2 == 0
                outRect.left = if (isOdd) {
                    ScreenAdapter.adaptWidth(horIntervalOdd)
                } else {
                    ScreenAdapter.adaptWidth(horIntervalEven)
                }

            } else if ((position + 1) % lines == 0) {
                // For the last column, (position + 1) / 3 is one more than the row index. Position
                // 2 gives 1, so isOdd is false and 16 is used.
                val lineNumber = (position + 1) / lines
                val isOdd = lineNumber % 2 == 0
                outRect.left = if (isOdd) {
                    ScreenAdapter.adaptWidth(mEvenLineRight)
                } else {
                    ScreenAdapter.adaptWidth(mOddLineRight)
                }
            } else {
                // For the middle column, (position + 2) / 3 is also the row index plus one.
                // Position 4 gives 2, so isOdd is true and 2 is used.
                val lineNumber = (position + 2) / lines
                val isOdd = lineNumber % 2 == 0
                outRect.left = if (isOdd) {
                    ScreenAdapter.adaptWidth(mLineLeftDes)
                } else {
                    ScreenAdapter.adaptWidth(mLineEvenRightDes)
                }
            }
            outRect.bottom = ScreenAdapter.adaptHeight(44)
        }

    }

    class Route :
        RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(
                RouteType.FRAGMENT,
                SelectStyleFragment::class.java,
                "liudao://select/style"
            )
            // A later registration with the same path replaces this entry.
            routeMap[meta.path] = meta
        }
    }
}
