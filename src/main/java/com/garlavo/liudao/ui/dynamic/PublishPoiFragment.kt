/*
 * Lets the user pick a point of interest and hands it back to the previous fragment as a
 * Parcelable under "publish_poi" with RESULT_OK. After the enter animation the presenter loads
 * nearby POIs, and these fill the list in the search-tip panel. Each non-empty keyword starts a
 * city-scoped search, and its results fill the second list. Both presenter outputs arrive through
 * the observers set up in onPresenterReady, and each one refills its own ArrayList field before
 * that list's adapter is built or notified. Tapping a search-tip row returns it at once, while
 * tapping a second-list row only makes it the selection that the right title button returns.
 */
package com.garlavo.liudao.ui.dynamic

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.SearchPoiAdapter
import com.garlavo.liudao.adapter.SearchTipAdapter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.ResourceIds.ViewIds
import com.garlavo.liudao.model.entity.SearchPoiEntity
import com.garlavo.liudao.widget.DividerItemDecoration
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.fragmentation.anim.DefaultVerticalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.DimenUtils

import java.util.ArrayList
import java.util.HashMap

/**
 * 发布动态-选择poi
 */
class PublishPoiFragment : MVVMFragment<UserHomePresenter>(), View.OnClickListener {

    private var searchTipAdapter: SearchTipAdapter? = null
    private var searchPoiAdapter: SearchPoiAdapter? = null
    private var selectedPoi: SearchPoiEntity? = null
    /**
     * Maps view ids to looked-up views. findCachedView creates it lazily, and onDestroyView
     * empties it so views from a destroyed hierarchy are not handed out again.
     */
    private var viewCache6: HashMap<Int, View?>? = null
    /**
     * Last trimmed query. It is also applied to the tip adapter when that adapter is first built,
     * which can happen after typing has begun.
     */
    private var keyword = ""

    /**
     * Kept as fields because each adapter is built over one of these list instances, and later
     * updates refill that same instance before notifying, so neither list is reassigned.
     */
    private val aroundPoiList = ArrayList<SearchPoiEntity>()
    private val searchPoiList = ArrayList<SearchPoiEntity>()

    override fun getCustomAnimator(): FragmentAnimator {
        return DefaultVerticalAnimator()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_publish_poi
    }

    override fun isCustomAnimator(): Boolean {
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_left_title -> {
                pop()
            }
            R.id.tv_right_title -> {
                // 完成
                val bundle = Bundle()
                // selectedPoi is still null if no row of the second list was tapped, so the result
                // bundle can carry null.
                bundle.putParcelable("publish_poi", selectedPoi as Parcelable?)
                setFragmentResult(Activity.RESULT_OK, bundle)
                pop()
            }
            R.id.fl_search_tip -> {
                showSearchTip()
            }
            R.id.iv_input_clear -> {
                // 清空输入框
                val etSearchKeyword = findCachedView(ViewIds.et_search_keyword) as EditText
                // Clearing the text fires the textChanges subscriber with an empty value, which
                // clears the tip adapter and hides this clear icon.
                etSearchKeyword.text.clear()
            }
            R.id.tv_title_cancel -> {
                hideSearchTip()
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        val ll_search_tip = findCachedView(ViewIds.ll_search_tip) as LinearLayout
        // While the search panel is visible, back closes it instead of leaving the fragment, and
        // returning true consumes the event.
        if (ll_search_tip.visibility == View.VISIBLE) {
            hideSearchTip()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_search_color)

        val tvLeftTitle = findCachedView(ViewIds.tv_left_title) as TextView
        val tvRightTitle = findCachedView(ViewIds.tv_right_title) as TextView
        val flSearchTip = findCachedView(ViewIds.fl_search_tip) as FrameLayout
        val tvTitleCancel = findCachedView(ViewIds.tv_title_cancel) as TextView
        val ivInputClear = findCachedView(ViewIds.iv_input_clear) as ImageView
        val etSearchKeyword = findCachedView(ViewIds.et_search_keyword) as EditText

        tvLeftTitle.setOnClickListener(this)
        tvRightTitle.setOnClickListener(this)
        flSearchTip.setOnClickListener(this)
        tvTitleCancel.setOnClickListener(this)
        ivInputClear.setOnClickListener(this)

        // RxTextView.textChanges also emits the current text on subscribe, so the clear icon gets
        // its initial visibility here. The emptiness check uses the raw text, so input of only
        // spaces still sends a search with an empty keyword.
        RxTextView.textChanges(etSearchKeyword).subscribe {
            if (it.isNotEmpty()) {
                // 绑定Adapter数据
                keyword = it.toString().trim()
                searchTipAdapter?.setKeyword(keyword)
                val city = LiuDaoApplication.instance?.cityName
                // city is null when the application instance is null, and the request is still
                // sent with it.
                presenter?.searchPoi(keyword, city)
            } else {
                searchTipAdapter?.clear()
            }
            ivInputClear.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // Falls back to 0.0 for either coordinate when the application instance is null, so the
        // nearby request is still made.
        val lon = LiuDaoApplication.instance?.lastLongitude ?: 0.0
        val lat = LiuDaoApplication.instance?.lastLatitude ?: 0.0
        presenter?.loadAroundPoi(lon, lat)
    }

    fun newPresenter(): UserHomePresenter {
        return UserHomePresenter(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        if (viewCache6 != null) {
            viewCache6?.clear()
        }
    }

    override fun createPresenter(): BasePresenter? {
        return newPresenter()
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        // A null or empty result leaves the nearby list empty but still calls bindSearchTips, so
        // the tip adapter gets created even with no data.
        observe(presenter?.aroundPoiData(), object : DataCallback<List<SearchPoiEntity>> {
            override fun onChanged(aroundPois: List<SearchPoiEntity>?) {
                aroundPoiList.clear()
                if (aroundPois?.isNotEmpty() == true) {
                    aroundPoiList.addAll(aroundPois)
                }
                bindSearchTips(aroundPoiList)
            }
        })
        observe(presenter?.searchPoiData(), object : DataCallback<List<SearchPoiEntity>> {
            override fun onChanged(searchPois: List<SearchPoiEntity>?) {
                searchPoiList.clear()
                if (searchPois?.isNotEmpty() == true) {
                    searchPoiList.addAll(searchPois)
                }
                setupSearchPoiList(searchPoiList)
            }
        })
    }

    /**
     * Builds the adapter only on the first call; on later calls the list has already been refilled
     * in place, so notifying is enough.
     */
    private fun bindSearchTips(searchTips: ArrayList<SearchPoiEntity>) {
        if (searchTipAdapter == null) {
            searchTipAdapter = SearchTipAdapter(context, searchTips, R.layout.recycler_item_search_tip)
            val rvSearchTip = findCachedView(ViewIds.rv_search_tip) as RecyclerView
            rvSearchTip.layoutManager = LinearLayoutManager(context)
            searchTipAdapter?.setKeyword(keyword)
            rvSearchTip.adapter = searchTipAdapter
            // 设置Adapter的点击事件监听
            searchTipAdapter?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                // A tap here returns the row straight to the previous fragment, bypassing the
                // selection step that the second list uses.
                override fun onItemClick(v: View, position: Int) {
                    val searchPoi: SearchPoiEntity? = searchTipAdapter?.getItem(position) as SearchPoiEntity?
                    val bundle = Bundle()
                    bundle.putParcelable("publish_poi", searchPoi as Parcelable?)
                    setFragmentResult(Activity.RESULT_OK, bundle)
                    pop()
                }
            })
        } else {
            searchTipAdapter?.notifyDataSetChanged()
        }
    }

    private fun showSearchTip() {
        showSoftInput(findCachedView(ViewIds.et_search_keyword) as EditText)

        (findCachedView(ViewIds.ll_around_poi) as LinearLayout).visibility = View.GONE
        (findCachedView(ViewIds.ll_search_tip) as LinearLayout).visibility = View.VISIBLE

        // 加载动画
        val slideIn = AnimationUtils.loadAnimation(context, R.anim.sand_search_in)
        (findCachedView(ViewIds.ll_search_tip) as LinearLayout).animation = slideIn
    }

    private fun hideSearchTip() {
        hideSoftKeyboard()

        // 加载动画
        val slideOut = AnimationUtils.loadAnimation(context, R.anim.sand_search_out)
        // Visibility is swapped only when the slide-out ends, so the panel stays on screen while
        // it animates. The nullable casts turn the callback into a no-op if the lookups return
        // null by then, for example after the view is destroyed.
        slideOut.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                (findCachedView(ViewIds.ll_around_poi) as LinearLayout?)?.visibility = View.VISIBLE
                (findCachedView(ViewIds.ll_search_tip) as LinearLayout?)?.visibility = View.GONE
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })
        (findCachedView(ViewIds.ll_search_tip) as LinearLayout).startAnimation(slideOut)
    }

    private fun setupSearchPoiList(searchPoiList: ArrayList<SearchPoiEntity>) {
        if (searchPoiAdapter == null) {
            searchPoiAdapter = SearchPoiAdapter(context, searchPoiList, R.layout.recycler_item_search_poi)
            (findCachedView(ViewIds.rv_search_poi) as RecyclerView).layoutManager = object : LinearLayoutManager(context) {
                override fun setMeasuredDimension(state: Rect?, widthSpec: Int, heightSpec: Int) {
                    // The height spec becomes AT_MOST the pixel value of 396 dp, so the list wraps
                    // short content but is never measured taller than that cap.
                    val maxHeight = DimenUtils.dp2pixel(396) // 最大高度
                    val expandedHeightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
                    super.setMeasuredDimension(state, widthSpec, expandedHeightSpec)
                }
            }
            (findCachedView(ViewIds.rv_search_poi) as RecyclerView).addItemDecoration(DividerItemDecoration(
                    context, 0, 1, context.resources.getColor(R.color.line_color)))
            (findCachedView(ViewIds.rv_search_poi) as RecyclerView).adapter = searchPoiAdapter

            // 设置Adapter的点击事件监听
            searchPoiAdapter?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    val searchPoi: SearchPoiEntity? = searchPoiAdapter?.getItem(position) as SearchPoiEntity?
                    if (selectedPoi?.latitude != searchPoi?.latitude) {
                        // The previous row is unmarked before the new one is marked, so in this
                        // handler at most one entity keeps isSelected set.
                        selectedPoi?.isSelected = false
                        searchPoi?.isSelected = true
                        searchPoiAdapter?.notifyDataSetChanged()
                        selectedPoi = searchPoi
                        // 设置右上角可点击
                        (findCachedView(ViewIds.tv_right_title) as TextView).isEnabled = true
                    }
                }
            })
        } else {
            searchPoiAdapter?.notifyDataSetChanged()
        }
    }

    override fun findCachedView(viewId: Int): View? {
        if (viewCache6 == null) {
            viewCache6 = HashMap<Int, View?>()
        }
        var cacheView: View? = viewCache6?.get(viewId)
        // A null lookup is stored as well, but get returns null for it again, so the next call
        // repeats findViewById, for example once the fragment has its view.
        if (cacheView == null) {
            cacheView = view?.findViewById(viewId)
            viewCache6?.put(viewId, cacheView)
        }
        return cacheView
    }

    companion object
}
