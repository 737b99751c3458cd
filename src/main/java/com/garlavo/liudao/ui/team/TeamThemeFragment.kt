/*
 * Shows a list of team themes under a tab strip, and keeps the two in step: picking a tab scrolls
 * the list to that theme, and dragging the list moves the selected tab. Each delivery from
 * viewModel.themes refills the shared themes list, which feeds both the tab titles and the
 * adapter. The adapter and all listeners are wired on the first delivery only; later deliveries
 * just notify the adapter. Picking a menu item returns it as the page result and closes the page.
 * Route registers the fragment under a path.
 */
package com.garlavo.liudao.ui.team

import android.app.Activity
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.ThemeAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.TeamThemeEntity
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.tablayout.CommonTabLayout
import com.renvafen.tablayout.listener.TabSelectListener
import com.renvafen.utils.ToastUtil
import com.renvafen.widget.AppTitleBar

class TeamThemeFragment : LifecycleFragment<TeamThemeViewModel>() {

    private var themeAdapter: ThemeAdapter? = null

    /**
     * Set on a touch ACTION_MOVE and cleared on tab selection, so onScrolled moves the tab only
     * for finger-driven scrolls.
     */
    private var userScrolling: Boolean = false

    /**
     * With pendingPosition, carries a second scroll step into onScrollStateChanged when the target
     * starts below the visible rows.
     */
    private var pendingScroll: Boolean = false

    private var pendingPosition: Int = 0

    /**
     * The adapter is built over this same list instance, so clear plus addAll followed by
     * notifyDataSetChanged is enough to refresh it.
     */
    private val themes = ArrayList<TeamThemeEntity>()

    /**
     * Starts at -1, which matches no position, so the first drag always sets the tab.
     */
    private var currentPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_team_theme
    }

    /**
     * Example with rows 3..7 visible: target 5 is child index 5-3=2, and scrolling by that child's
     * top lifts it to the top edge. Target 2 takes a smooth scroll, which brings an earlier row in
     * at the top. Target 10 is smooth-scrolled into view and aligned later.
     */
    private fun scrollToThemePosition(manager: LinearLayoutManager, view: RecyclerView, position: Int) {
        val firstPosition = manager.findFirstVisibleItemPosition()
        val lastPosition = manager.findLastVisibleItemPosition()
        when {
            position <= firstPosition -> view.smoothScrollToPosition(position)
            position <= lastPosition -> {
                val movePosition = position - firstPosition
                // getChildAt counts from the first visible child, not from the adapter start.
                val top = view.getChildAt(movePosition).top
                view.scrollBy(0, top)
            }
            else -> {
                // Target lies below the visible range: finish the move once the smooth scroll settles
                view.smoothScrollToPosition(position)
                pendingPosition = position
                pendingScroll = true
            }
        }
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        view!!.findViewById<AppTitleBar>(ViewIds.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finishPage()
            }
        })

        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls normally.
        view!!.findViewById<RecyclerView>(ViewIds.id.rv_team_theme).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_MOVE) {
                    userScrolling = true
                }
                return false
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        viewModel.loadThemes()
    }

    override fun initView() {

        viewModel.themes.observe(this, Observer<List<TeamThemeEntity>> {
            themes.clear()
            if (!it.isNullOrEmpty()) {
                themes.addAll(it)
            }
            // Tab titles are rebuilt from the refreshed list on each delivery, in the same order
            // as the rows, so tab index equals row position.
            view!!.findViewById<CommonTabLayout>(ViewIds.id.tab_team_theme).setTabData(Array(themes.size) {
                return@Array themes[it].name
            })
            updateThemeList(themes)
        })

        viewModel.messageLiveData.observe(this, Observer<String> {
            ToastUtil.showToast(context, it)
        })

    }

    private fun updateThemeList(list: ArrayList<TeamThemeEntity>) {
        // The first delivery creates the adapter and attaches every listener; repeating this would
        // register duplicate scroll listeners.
        if (themeAdapter == null) {
            val context = context!!
            themeAdapter = ThemeAdapter(context, list, R.layout.recycler_item_team_theme)
            val layoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(ViewIds.id.rv_team_theme).layoutManager = layoutManager
            view!!.findViewById<RecyclerView>(ViewIds.id.rv_team_theme).adapter = themeAdapter
            themeAdapter?.setOnThemeMenuClickListener(object : ThemeAdapter.ThemeClickListener {
                override fun onThemeMenuClick(item: TeamThemeEntity.Menu) {
                    val bundle = Bundle()
                    bundle.putParcelable("team_theme", item)
                    // The chosen menu item goes back to the caller as a parcelable under
                    // "team_theme".
                    setResult(Activity.RESULT_OK, bundle)
                    finishPage()
                }
            })
            view!!.findViewById<CommonTabLayout>(ViewIds.id.tab_team_theme).setOnTabSelectListener(object : TabSelectListener {
                override fun onTabSelect(position: Int) {
                    // Cleared first, so the scroll this tab causes does not set the tab again from
                    // onScrolled.
                    userScrolling = false
                    scrollToThemePosition(layoutManager, view?.findViewById<RecyclerView>(ViewIds.id.rv_team_theme)!!, position)
                }

                override fun onTabReselect(position: Int) {}
            })
            view!!.findViewById<RecyclerView>(ViewIds.id.rv_team_theme).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The flag is cleared before rescrolling. Once the target is on screen, the
                    // second call takes the middle branch and aligns it to the top.
                    if (pendingScroll) {
                        pendingScroll = false
                        scrollToThemePosition(layoutManager, view?.findViewById<RecyclerView>(ViewIds.id.rv_team_theme)!!, pendingPosition)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (!userScrolling) {
                        return
                    }
                    // Takes the first visible row, even a partly visible one, as the row the tab
                    // should match.
                    val firstCompletelyVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
                    // The tab is written only when that row changes, not on every scroll pixel.
                    if (currentPosition != firstCompletelyVisibleItemPosition) {
                        view?.findViewById<CommonTabLayout>(ViewIds.id.tab_team_theme)?.currentTab = firstCompletelyVisibleItemPosition
                    }
                    currentPosition = firstCompletelyVisibleItemPosition
                }
            });
        } else {
            // Later deliveries reuse the adapter, which already holds the refilled list.
            themeAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open class Route : RouteRegistry {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            // The path string is also the map key, so another registration with the same path
            // replaces this one.
            val meta = RouteMeta.of(RouteType.FRAGMENT, TeamThemeFragment::class.java, "liudao://team/theme")
            map[meta.path] = meta
        }
    }

}
