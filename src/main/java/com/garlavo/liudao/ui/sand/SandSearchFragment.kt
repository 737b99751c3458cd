/*
 * Runs a search screen where the user either types a keyword or asks for liked users, then shows
 * the results in a list that animates in over a default panel. viewCreate wires the clicks and
 * keyboard events. A search writes its filters into viewModel and calls showLoadMoreFooter, which
 * swaps the panels, locks the input and calls refreshData. onEnterAnimationEnd sets the sex, sort
 * and city filters once the screen is shown. showEmptyFooter reverses the swap only after its out
 * animation ends, and onRefreshed builds the adapter chain on its first call and afterwards only
 * refreshes it.
 */
package com.garlavo.liudao.ui.sand

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.SearchKeywordAdapter
import com.garlavo.liudao.adapter.UserListAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.SelectCityEvent
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.model.entity.UserListEntity
import com.garlavo.liudao.model.enums.AttributeEnum
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.guard.DangerAttributeInterceptor
import com.garlavo.liudao.guard.UserAuthRouteInterceptor
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.adapter.recyclerview.wrapper.WrapperAdapter
import com.renvafen.router.InterceptorCallback
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_sand_search.*

@PageName("搜索页")
class SandSearchFragment : BaseListFragment<BeachUserListViewModel, SearchKeywordAdapter>(), View.OnClickListener {

    // Every clickable view here sends its clicks to onClick, which picks the action by view id.
    override fun viewCreate(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_search_color)
        tv_title_cancel.setOnClickListener(this)
        iv_input_clear.setOnClickListener(this)
        tv_like_user.setOnClickListener(this)
        btn_sand_map.setOnClickListener(this)
        iv_title_back.setOnClickListener(this)
        iv_search_close.setOnClickListener(this)
        //软键盘事件
        RxTextView.editorActionEvents(et_search_keyword)
                .subscribe { v ->
                    if (v.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                        // The keyword is trimmed, so "  abc " searches for "abc" and a field of
                        // only spaces is treated as empty.
                        val keyword = et_search_keyword.text.toString().trim()
                        if (keyword.isNotEmpty()) {
                            // A typed search sets search and clears oftenMyCity, so it never
                            // carries over a previous liked-users search. Blank input after
                            // trimming is ignored.
                            viewModel.search = keyword
                            viewModel.oftenMyCity = null
                            //显示搜索列表
                            showLoadMoreFooter()
                        }
                    }
                }

        // Fires on every text change, including the clear() calls in onClick, so the clear icon
        // hides itself whenever the field is emptied from code.
        RxTextView.textChanges(et_search_keyword)
                .subscribe { s ->
                    iv_input_clear.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                }
        //个人用户屏蔽功能
        if (AttributeEnum.getEnumType(LocalDataCache.userInfoTable.attribute) == AttributeEnum.ATTRIBUTE_SPECIAL) {
            // Users whose attribute maps to ATTRIBUTE_SPECIAL lose the tips, the liked-users entry
            // and both map controls; typed keyword search still works.
            tv_search_tips.setVisible(false)
            tv_like_user.setVisible(false)
            iv_map_fly.setVisible(false)
            btn_sand_map.setVisible(false)
            tv_try_fly.setVisible(false)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Closes this fragment.
            R.id.tv_title_cancel -> pop()
            R.id.iv_input_clear -> {
                // Emptying the field also hides the clear icon through the textChanges
                // subscription, and showEmptyFooter then animates any result list away.
                et_search_keyword.text.clear()
                showEmptyFooter()
            }
            R.id.tv_like_user -> {
                // The liked-users search runs only inside the interceptor's onResult callback,
                // never directly from the click.
                UserAuthRouteInterceptor(context, true).onAuthorized(
                        object : InterceptorCallback {
                            override fun onResult() {
                                // Clearing the field makes the adapter keyword set in onRefreshed
                                // empty for this search. The search bar shown here is hidden again
                                // by showEmptyFooter.
                                et_search_keyword.text.clear()
                                ll_search_bar.setVisible(true)
                                //不限定城市
                                viewModel.search = null
                                //显示喜欢的人
                                viewModel.oftenMyCity = 1
                                //显示搜索列表
                                showLoadMoreFooter()
                            }
                        })
            }
            R.id.btn_sand_map -> Router.getInstance()
                    .buildRequest("liudao://fly")
                    .setInterceptor(DangerAttributeInterceptor(context))
                    .setCallback(FragmentRouter(this).setReplace(true))
                    .navigate()


            // Both close controls leave the results the same way, back to the default panel.
            R.id.iv_search_close,
            R.id.iv_title_back -> showEmptyFooter()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // The keyboard opens only after the enter animation has finished.
        showSoftInput(et_search_keyword)
        //根据性别列表查看搜索
        val sex = LocalDataCache.sex2
        // Worked case: sex2 of 2 gives viewModel.sex 1, and any other value (1, 0 or anything
        // else) gives 2. These filters are set before any search can call refreshData.
        viewModel.sex = if (sex == 2) 1 else 2
        viewModel.sortType = 1
        // cityId comes from the SelectCityEvent that RxBus currently holds. If there is none,
        // cityId is set to null.
        val selectCityEvent = RxBus.getInstance().getEvent(SelectCityEvent::class.java)
        viewModel.cityId = selectCityEvent?.cityId


        // The tip text branches on the same sex2 check as viewModel.sex above.
        tv_search_tips.text = if (sex == 2) "猜你想找(认证用户专享)" else "猜你想找(诚意会员专享)"

    }

    override fun initView() {
        super.initView()

        // Messages from the view model show as toasts, and the observer is bound to this
        // fragment's lifecycle.
        viewModel.messageLiveData.observe(this, Observer {
            UiUtils.showToast(context, it);
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sand_search
    }

    override fun onPageLoaded() {
    }

    // The adapter chain is built only on the first call, while data is null. Later calls reuse it
    // and only refresh the keyword and the rows.
    override fun onRefreshed() {
        if (data == null) {
            // The adapter reads viewModel.items directly, so the view model's list is the list
            // that is shown.
            data = SearchKeywordAdapter(context, viewModel.items, R.layout.recycler_item_user_linear)
            initLinearLayoutManager(rv_user_list, LinearLayoutManager.VERTICAL)
            val decoration = DividerDecoration(context, 0, 1, context.resources.getColor(R.color.line_color))
            decoration.setMargin(ScreenAdapter.adaptWidth(40))
            rv_user_list.addItemDecoration(decoration)
            //没有相关用户
            setLoadMoreAdapter(object : WrapperAdapter(context, object : EmptyViewAdapter(context, data) {
                override fun bindEmptyView(itemView: View) {
                    super.bindEmptyView(itemView)
                    itemView.findViewById<TextView>(R.id.tv_empty_title).text = "没有相关用户"
                }
            }.apply {
                setEmptyLayout(R.layout.view_loading_data_empty)
            }) {
                override fun bindEmptyMoreView(itemView: View) {
                    super.bindEmptyMoreView(itemView)
                    itemView.findViewById<TextView>(R.id.tv_empty_more).text = "仅展示当前城市的用户"
                }
            })
            initFooters()
            // The keyword is taken trimmed from the field. After a liked-users search it is empty.
            data?.keyword = et_search_keyword.text.toString().trim()
            rv_user_list.adapter = loadMoreAdapter
            data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // If getItem returns null, the request is still sent with a null user_id.
                    val userListEntity = data?.getItem(position)
                    Router.getInstance()
                            .buildBundleRequest("liudao://user/home")
                            .withParam("user_id", userListEntity?.user_id)
                            .setCallback(FragmentRouter(this@SandSearchFragment))
                            .navigate()
                }
            })
            data?.setItemClickListener(object : UserListAdapter.LikeClickListener {
                override fun onLikeClick(entity: UserListEntity, view: View) {
                    // The server call and the local flip happen together without waiting for a
                    // reply. For example, is_focus 1 sends 2 and becomes 0, and any other value
                    // sends 1 and becomes 1.
                    viewModel.dataHelper.follow(entity.user_id, if (entity.is_focus == 1) 2 else 1)
                    entity.is_focus = if (entity.is_focus == 1) 0 else 1
                    // Only a new like plays the animation. An unlike just redraws at once.
                    if (entity.is_focus == 1) {
                        val location = view.getScreenLocation()
                        view.visibility = View.INVISIBLE
                        val drawable = (view as ImageView).drawable
                        // The overlay is three times the drawable's intrinsic size and is centred
                        // on the icon with integer maths. For a 24x24 drawable in a 24-wide view
                        // at x=100, the overlay is 72 wide at x = 100 - (72-24)/2 = 76.
                        val drawableWidth = drawable.intrinsicWidth * 3
                        val drawableHeight = drawable.intrinsicHeight * 3
                        val likeAnimation = LottieAnimationView(context)
                        likeAnimation.layoutParams = ViewGroup.LayoutParams(drawableWidth, drawableHeight)
                        likeAnimation.x = (location[0] - (drawableWidth - view.width) / 2).toFloat()
                        likeAnimation.y = (location[1] - (drawableHeight - view.height) / 2).toFloat()
                        likeAnimation.setAnimation("user_like.json")
                        likeAnimation.setImageAssetsFolder("user_like")
                        likeAnimation.playAnimation()
                        // When the animation ends, the hidden icon is shown again, the rows are
                        // redrawn so the icon reflects the new is_focus, and the overlay is
                        // removed.
                        likeAnimation.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                view.visibility = View.VISIBLE
                                loadMoreAdapter?.notifyDataSetChanged()
                                mActivity.getRootLayout().removeView(likeAnimation)
                            }
                        })
                        // The overlay goes into the activity's root layout so it draws above the
                        // list at the icon's screen position.
                        mActivity.getRootLayout().addView(likeAnimation)
                    } else {
                        loadMoreAdapter?.notifyDataSetChanged()
                    }
                }
            })
        } else {
            // On later refreshes, the keyword is updated from the field and all rows are redrawn.
            data?.keyword = et_search_keyword.text.toString().trim()
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onBackPressed(): Boolean {
        // While results are visible, back closes them and returns true to consume the press.
        // Otherwise the default back handling runs.
        return if (rv_user_list.isVisible()) {
            showEmptyFooter()
            true
        } else {
            super.onBackPressed()
        }
    }

    // Locks the keyword field while results show, so the list always matches its query.
    // showEmptyFooter unlocks it.
    private fun showLoadMoreFooter() {
        removeFooters()
        ll_search_default.visibility = View.GONE
        rv_user_list.visibility = View.VISIBLE
        et_search_keyword.isEnabled = false
        val searchInAnimation = AnimationUtils.loadAnimation(context, R.anim.sand_search_in)
        rv_user_list.animation = searchInAnimation
        // refreshData loads with whatever filters viewModel holds at this point.
        refreshData()
    }

    // Puts the footer back to its load-more state, so the last search's end row does not show.
    private fun removeFooters() {
        loadMoreAdapter?.setFooterState(0)
    }

    // The panel swap waits for the out animation to end. The ?. calls skip each update if its
    // synthetic view is already null by then, for example after the view has been destroyed.
    private fun showEmptyFooter() {
        val searchOutAnimation = AnimationUtils.loadAnimation(context, R.anim.sand_search_out)
        searchOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                ll_search_default?.visibility = View.VISIBLE
                rv_user_list?.visibility = View.GONE
                // Hides the search bar that only the liked-users path turns on.
                ll_search_bar?.setVisible(false)
                et_search_keyword?.isEnabled = true
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        rv_user_list.startAnimation(searchOutAnimation)
    }

    open class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, SandSearchFragment::class.java, "liudao://search")
            routes[routeMeta.path] = routeMeta
        }
    }
}
