/*
 * Lets the user pick a place and returns it to the caller as a fragment result under
 * "publish_poi". The place comes either from a nearby list, loaded at start from the app's last
 * known coordinates, or from keyword suggestions driven by the search box. Both LiveData observers
 * refill fragment-owned lists that the adapters hold by reference, then refresh the matching
 * adapter. Tapping a suggestion returns at once. A nearby place must be selected and then
 * confirmed with the right title button. The suggestion panel slides over the nearby panel, and
 * back closes it first.
 */
package com.garlavo.liudao.ui.dynamic.publish

import android.app.Activity
import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.PoiAdapter
import com.garlavo.liudao.adapter.SearchPoiAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.model.entity.SearchPoiEntity
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import kotlinx.android.synthetic.main.fragment_publish_poi.*

class PublishPoiFragment : LifecycleFragment<PoiSearchViewModel>(), View.OnClickListener {


    // Both adapters are built on the first results. Later results only refill the shared lists and
    // notify.
    private var searchTipAdapter: SearchPoiAdapter? = null
    private var searchPoiAdapter: PoiAdapter? = null
    // The nearby place currently marked selected. It stays null until the first tap in the nearby
    // list.
    private var selectedPoi: SearchPoiEntity? = null
    // The trimmed text of the last non-empty input. It is given to the suggestion adapter when the
    // adapter is created and on each change.
    private var keyword: String = ""

    // The adapters keep these exact instances, so the lists must be changed in place and never
    // reassigned.
    private val tipList = arrayListOf<SearchPoiEntity>()
    private val poiList = arrayListOf<SearchPoiEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_publish_poi
    }

    // Back is consumed to close the suggestion panel. It only reaches the default handling once
    // the panel is hidden.
    override fun onBackPressed(): Boolean {
        return if (ll_search_tip.isVisible()) {
            hideSearchTipPanel()
            true
        } else {
            super.onBackPressed()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // A missing coordinate becomes 0.0. Without a stored location, the nearby search runs at
        // latitude 0, longitude 0.
        val lon = LiuDaoApplication.instance.lastLongitude?.toDouble() ?: 0.0
        val lat = LiuDaoApplication.instance.lastLatitude?.toDouble() ?: 0.0
        viewModel.searchNearby(lat, lon)
    }

    override fun initView() {
        // A null or empty result still clears the list. The adapter is then bound with no rows,
        // hiding stale suggestions.
        viewModel.keywordResults?.observe(this, Observer { result ->
            tipList.clear()
            if (result != null && result.isNotEmpty()) {
                tipList.addAll(result)
            }
            bindSearchTipList(tipList)
        })
        viewModel.nearbyResults?.observe(this, Observer { result ->
            poiList.clear()
            if (result != null && result.isNotEmpty()) {
                poiList.addAll(result)
            }
            bindSearchPoiList(poiList)
        })
    }

    // Only the first call wires the layout manager, adapter and click handler. Later calls just
    // redraw from the refilled list.
    private fun bindSearchTipList(tipList: ArrayList<SearchPoiEntity>) {
        if (searchTipAdapter == null) {
            searchTipAdapter = SearchPoiAdapter(context, tipList, R.layout.recycler_item_search_tip)
            rv_search_tip.layoutManager = LinearLayoutManager(context)
            searchTipAdapter?.keyword = keyword
            rv_search_tip.adapter = searchTipAdapter
            searchTipAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val searchPoiEntity = searchTipAdapter?.getItem(position)
                    val bundle = Bundle()
                    bundle.putParcelable("publish_poi", searchPoiEntity)
                    // A suggestion is returned immediately, bypassing the selected-place flow and
                    // the right title button.
                    setFragmentResult(Activity.RESULT_OK, bundle)
                    pop()
                }
            })
        } else {
            searchTipAdapter?.notifyDataSetChanged()
        }
    }

    private fun bindSearchPoiList(poiList: ArrayList<SearchPoiEntity>) {
        if (searchPoiAdapter == null) {
            searchPoiAdapter = PoiAdapter(context, poiList, R.layout.recycler_item_search_poi)
            rv_search_poi.layoutManager = object : LinearLayoutManager(context) {
                // Caps the list height at six adapted rows
                override fun setMeasuredDimension(childrenBounds: Rect?, wSpec: Int, hSpec: Int) {
                    // The incoming height spec is replaced by AT_MOST 66*6 adapted pixels. A list
                    // with fewer rows still measures shorter than the cap.
                    super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(ScreenAdapter.adaptHeight(66 * 6), View.MeasureSpec.AT_MOST))
                }
            }
            rv_search_poi.addItemDecoration(DividerDecoration(context, 0, 1, context.resources.getColor(R.color.line_color)))
            rv_search_poi.adapter = searchPoiAdapter
            searchPoiAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val searchPoiEntity = searchPoiAdapter?.getItem(position)
                    // A place counts as already selected when its latitude matches
                    if (selectedPoi?.latitude != searchPoiEntity?.latitude) {
                        // The previous row's flag is cleared before the new one is set, so at most
                        // one row is marked at a time.
                        selectedPoi?.isSelected = false
                        searchPoiEntity?.isSelected = true
                        searchPoiAdapter?.notifyDataSetChanged()
                        selectedPoi = searchPoiEntity
                        // The confirm button is enabled once a place has been chosen.
                        tv_right_title.isEnabled = true
                    }
                }
            })
        } else {
            searchPoiAdapter?.notifyDataSetChanged()
        }
    }

    override fun initListeners(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_search_color)
        tv_left_title.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)
        fl_search_tip.setOnClickListener(this)
        tv_title_cancel.setOnClickListener(this)
        iv_input_clear.setOnClickListener(this)
        // A non-empty input triggers a search. An empty input clears the suggestions instead.
        // Whitespace-only input is not empty, so it searches with an empty trimmed keyword.
        RxTextView.textChanges(et_search_keyword).subscribe({
            inputText ->
            if (inputText.isNotEmpty()) {
                keyword = inputText.toString().trim()
                searchTipAdapter?.keyword = keyword
                // The current city name is passed as the second argument of the keyword search.
                val sessionToken = LiuDaoApplication.instance.cityName
                viewModel.searchByKeyword(keyword, sessionToken)
            } else {
                searchTipAdapter?.clearItems()
            }
            iv_input_clear.visibility =
                if (inputText.isEmpty()) View.GONE else View.VISIBLE
        })
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_left_title -> pop()
            R.id.tv_right_title -> {
                val bundle = Bundle()
                // Returns whatever selectedPoi holds when the button is tapped.
                bundle.putParcelable("publish_poi", selectedPoi)
                setFragmentResult(Activity.RESULT_OK, bundle)
                pop()
            }
            R.id.fl_search_tip -> showSearchTipPanel()
            R.id.tv_title_cancel -> hideSearchTipPanel()
            // Clearing the text fires another text change with empty input. That change clears the
            // suggestions and hides this icon.
            R.id.iv_input_clear -> et_search_keyword.text.clear()
            else -> {}
        }
    }

    // The panels are swapped only when the exit animation ends, so the suggestion panel stays
    // visible while it slides out. The views are null-checked there because the animation can
    // finish after the view is gone.
    private fun hideSearchTipPanel() {
        hideSoftInput()
        val slideXAnim = AnimationUtils.loadAnimation(context, R.anim.sand_search_out)
        slideXAnim.setAnimationListener(object : android.view.animation.Animation.AnimationListener {
            override fun onAnimationRepeat(animation: android.view.animation.Animation?) {
            }

            override fun onAnimationEnd(animation: android.view.animation.Animation?) {
                ll_around_poi?.visibility = View.VISIBLE
                ll_search_tip?.visibility = View.GONE
            }

            override fun onAnimationStart(animation: android.view.animation.Animation?) {
            }

        })
        ll_search_tip.startAnimation(slideXAnim)
    }

    // Visibility switches immediately. The enter animation is attached afterwards rather than
    // started explicitly.
    private fun showSearchTipPanel() {
        showSoftInput(et_search_keyword)
        ll_around_poi.visibility = View.GONE
        ll_search_tip.visibility = View.VISIBLE
        val slideXAnim = AnimationUtils.loadAnimation(context, R.anim.sand_search_in)
        ll_search_tip.animation = slideXAnim
    }

    class Route : RouteRegister {
        override fun registerRoute(routeMetaMap: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT, PublishPoiFragment::class.java, "liudao://publish/poi").let {
                routeMetaMap.put(it.path, it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
