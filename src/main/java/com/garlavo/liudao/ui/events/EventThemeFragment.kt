/*
 * Shows a list of event themes beside a tab bar and keeps the two in step. Theme data from the
 * presenter goes through updateThemes, which refills the shared themes list and tab titles.
 * setupAdapter then wires the RecyclerView and its listeners on the first call and only notifies
 * the adapter on later ones. Tapping a tab scrolls the list through scrollToPosition, dragging the
 * list moves the selected tab, and clicking a theme menu returns it as a fragment result. Views
 * are looked up through a cache that onDestroyView clears.
 */
package com.garlavo.liudao.ui.events

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.ThemeAdapter
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.EventThemeEntity
import com.renvafen.tablayout.CommonTabLayout
import com.renvafen.tablayout.listener.OnTabSelectListener
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar

/**
 * 主题列表页
 */
class EventThemeFragment : MVVMFragment() {
    companion object

    /**
     * A null adapter marks the first setup, so the listeners are attached only once.
     */
    private var adapter: ThemeAdapter? = null

    // 点击切换主题或者滑动列表触发事件的标志位
    private var touching = false

    /**
     * When scrollPending is set, the next scroll state change scrolls again to pendingPosition so
     * that item ends at the top.
     */
    private var scrollPending = false
    private var pendingPosition = 0
    /**
     * The adapter holds this same list, so refilling it in place and calling notifyDataSetChanged
     * is enough to refresh the rows.
     */
    private val themes = ArrayList<EventThemeEntity>()

    // 当前列表页或者切换主题列表页的时候展示的是哪个主题
    private var currentPosition = -1

    /**
     * Example with items 2 to 5 visible: a target of 1 smooth-scrolls; a target of 4 scrolls by
     * the top of child 2 so it sits at the top; a target of 8 smooth-scrolls and then queues a
     * second pass.
     */
    private fun scrollToPosition(layoutManager: LinearLayoutManager, rvTheme: RecyclerView, position: Int) {
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        when {
            // 目标在第一个可见项之前或就是第一个可见项
            position <= firstVisibleItemPosition -> {
                rvTheme.smoothScrollToPosition(position)
            }
            // 目标在可见范围内，直接滚到顶部
            position <= lastVisibleItemPosition -> {
                // Child indexes count only laid-out views, so the adapter position is offset by
                // the first visible position.
                val childView: View = rvTheme.getChildAt(position - firstVisibleItemPosition)
                rvTheme.scrollBy(0, childView.top)
            }
            // 目标在可见范围之后，先滚动，停止后再次定位
            else -> {
                rvTheme.smoothScrollToPosition(position)
                // The smooth scroll can stop with the target still below the top, so the position
                // is kept for a second pass.
                pendingPosition = position
                scrollPending = true
            }
        }
    }

    private fun setupAdapter(themes: ArrayList<EventThemeEntity>) {
        if (adapter == null) {
            // A click packs the chosen ThemeMenu under "event_theme", sets it as the result with
            // code -1 and closes the page.
            adapter = ThemeAdapter(context, themes, R.layout.recycler_item_event_theme).also {
                it.setThemeClickListener(object : ThemeAdapter.ThemeClickListener {
                    override fun onThemeClick(theme: EventThemeEntity.ThemeMenu) {
                        val bundle = Bundle()
                        bundle.putParcelable("event_theme", theme)
                        setFragmentResult(-1, bundle)
                        pop()
                    }
                })
            }
            val layoutManager = LinearLayoutManager(context)
            (findCachedView(ViewIds.rv_event_theme) as RecyclerView).layoutManager = layoutManager
            (findCachedView(ViewIds.rv_event_theme) as RecyclerView).adapter = adapter

            // 切换主题
            (findCachedView(ViewIds.tab_event_theme) as CommonTabLayout).setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // Clearing touching stops the scroll that follows from moving the tabs back.
                    touching = false
                    this@EventThemeFragment.scrollToPosition(layoutManager, findCachedView(ViewIds.rv_event_theme) as RecyclerView, position)
                }

                override fun onTabReselect(position: Int) {
                }
            })

            (findCachedView(ViewIds.rv_event_theme) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (scrollPending) {
                        // The flag is cleared before the second pass, which usually finds the
                        // target in view and does not set the flag again.
                        scrollPending = false
                        this@EventThemeFragment.scrollToPosition(layoutManager, findCachedView(ViewIds.rv_event_theme) as RecyclerView, pendingPosition)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only scrolls after a user drag update the tab.
                    if (!touching) return
                    val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
                    // The tab is changed only when the first visible item differs from the last
                    // one seen.
                    if (currentPosition != firstVisibleItemPosition) (findCachedView(ViewIds.tab_event_theme) as CommonTabLayout?)?.currentTab = firstVisibleItemPosition
                    currentPosition = firstVisibleItemPosition
                }
            })
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_theme
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        (findCachedView(ViewIds.title_bar) as AppTitleBar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@EventThemeFragment.pop()
            }
        })
        // 用户拖动列表时才让滚动同步标签
        (findCachedView(ViewIds.rv_event_theme) as RecyclerView).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // ACTION_MOVE marks a drag. Returning false lets the RecyclerView still handle the
                // touch.
                if (event.action == MotionEvent.ACTION_MOVE) touching = true
                return false
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy and must not be reused with a new one.
        clearViewCache()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        (presenter as EventP2PPresenter?)?.loadData()
    }

    override fun createPresenter(): BasePresenter {
        return buildPresenter()
    }

    fun buildPresenter(): EventP2PPresenter {
        return EventP2PPresenter(context)
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observe((presenter as EventP2PPresenter?)?.getThemeData(), object : DataCallback<List<EventThemeEntity>> {
            override fun onChanged(data: List<EventThemeEntity>?) {
                updateThemes(data)
            }

            fun updateThemes(data: List<EventThemeEntity>?) {
                themes.clear()
                // On null or empty data, the list and the tab bar are both left empty.
                if (!data.isNullOrEmpty()) themes.addAll(data)
                val tabTitles = Array(themes.size) { "" }
                for (i in 0 until themes.size) {
                    tabTitles[i] = themes[i].name
                }
                (findCachedView(ViewIds.tab_event_theme) as CommonTabLayout).setTabData(tabTitles)
                this@EventThemeFragment.setupAdapter(themes)
            }
        })
        observe((presenter as EventP2PPresenter?)?.toastMessage, object : DataCallback<String> {
            override fun onChanged(data: String?) {
                showToast(data)
            }

            fun showToast(text: String?) {
                ToastUtils.show(context, text)
            }
        })
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun findCachedView(id: Int): View? {
        // The map is created on first use.
        val cachedViews = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var cachedView = cachedViews[id]
        // Null entries are looked up again on every call. When there is no root view, null is
        // returned and nothing is cached.
        if (cachedView == null) {
            val rootView = view ?: return null
            cachedView = rootView.findViewById(id)
            cachedViews[id] = cachedView
        }
        return cachedView
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

}
