/*
 * Shows a two-column grid of users for one tab of a parent pager fragment, with sort type, sex,
 * online, auth, city or point-of-interest filters copied from bus events into the view model. A
 * filter event calls reloadList, which only scrolls to the top and marks a refresh as pending; the
 * refresh starts when the parent next reports a tab selection with a non-negative position.
 * onRefreshed builds the adapter chain and the list's decoration and listeners on its first call,
 * and on later calls only updates the free count, VIP limit and lock flags. The item decoration
 * spaces the cells and paints a VIP banner below the last free item, storing the banner's bottom
 * edge in vipRowY for the gesture detector that routes taps on it to the VIP page. isSpecialMode,
 * set from FlagHolder events, switches both the decoration and the span sizes to full-width rows.
 */
package com.garlavo.liudao.ui.sand

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.arch.lifecycle.Observer
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.SandPagerAdapter
import com.garlavo.liudao.adapter.UserListAdapter
import com.garlavo.liudao.adapter.VipUserGridAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.FlagHolder
import com.garlavo.liudao.event.SelectCityEvent
import com.garlavo.liudao.event.SelectPoiEvent
import com.garlavo.liudao.event.TextCountHolder
import com.garlavo.liudao.event.UpLocationEvent
import com.garlavo.liudao.event.UserChoiceEvent
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.entity.UserListEntity
import com.garlavo.liudao.model.enums.AttributeEnum
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.guard.MosaicVisibilityInterceptor
import com.garlavo.liudao.getScreenLocation
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.utils.span.SpanSizeLookup
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.adapter.recyclerview.wrapper.WrapperAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_sand_list.*

@PageName("沙滩列表")
class SandListFragment : BaseListFragment<BeachUserListViewModel, VipUserGridAdapter>(), SandPagerAdapter.OnTabSelectedListener {
    companion object {
        /**
         * The bundle should hold an Int under "sand_type", read in initData; a missing key or null
         * arguments give 0.
         */
        fun newInstance(args: Bundle): SandListFragment {
            val fragment = SandListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Copied into viewModel.sortType in initData, so it decides which sort the list requests.
    private var sandType = 0

    // Set in onCreate from the parent fragment; the parent receives swipe and reset calls from
    // reloadList and onPageLoaded.
    private lateinit var present: SandPagerAdapter.TabLayoutCallback
    // Mirrors the latest FlagHolder.enabled and is read on every layout and draw pass and by the
    // span lookup, so a change shows after the next notifyDataSetChanged.
    private var isSpecialMode = false
    // Set only by UserChoiceEvent, true when LocalDataCache.sex2 and event.sex are both 1; it
    // picks the empty footer text, sets the adapter's locked flag and is passed to the click
    // interceptor.
    private var isMaleViewer = false
    private var isFemaleViewer = false
    // Bottom edge of the drawn VIP banner, used to detect taps on it
    private var vipRowY = 0
    // Defers a reload until the next onTabSelected with a non-negative position; cleared once that
    // refresh starts.
    private var pendingScrollToTop: Boolean = false;

    override fun getLayoutId(): Int = R.layout.fragment_sand_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The unchecked cast throws ClassCastException if the parent fragment does not implement
        // TabLayoutCallback.
        present = parentFragment as SandPagerAdapter.TabLayoutCallback
        // Registers this page so the parent's tab changes reach onTabSelected.
        present.setSelectListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the addDisposable(this, …) calls in subscribeEvents, which all use this
        // fragment as the key.
        RxBus.getDefault().unregister(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        sandType = arguments?.getInt("sand_type") ?: 0
        // Initial sex filter: sex2 equal to 2 requests 1, any other value requests 2; a later
        // UserChoiceEvent overwrites it.
        viewModel.sex = if (LocalDataCache.sex2 == 2) 1 else 2
        viewModel.sortType = sandType
        // A pull gesture calls refreshData directly, without the pending flag that reloadList
        // relies on.
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                this@SandListFragment.refreshData()
            }
        })
    }

    // Loads nothing itself: it marks a refresh as pending, jumps to the first item and re-enables
    // swiping in the parent, and onTabSelected then starts the refresh.
    private fun reloadList() {
        pendingScrollToTop = true
        val recyclerView = rv_user_list
        // The synthetic lookup is nullable here, so the scroll is skipped when no view exists.
        recyclerView?.scrollToPosition(0)
        present.setSwipeEnabled(true)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first lazy init of this page starts the initial load through the refresh layout.
        pr_layout.startRefresh()
    }

    // A negative position disables pull refresh and keeps any pending reload; for example
    // reloadList, then onTabSelected(-1), then onTabSelected(0) refreshes only on the last call,
    // and once only, because the flag is cleared.
    override fun onTabSelected(position: Int) {
        val refreshLayout = pr_layout
        if (refreshLayout != null) {
            refreshLayout.setEnabled(position >= 0)
            if (refreshLayout.isEnabled && pendingScrollToTop) {
                refreshLayout.startRefresh()
                pendingScrollToTop = false
            }
        }
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        val bus = RxBus.getDefault()
        // String actions are moved to the main thread; "refresh_sand_list" reloads only while this
        // page is visible, "vip_open_success" reloads even when hidden.
        bus.addDisposable(this, bus.toObservable(String::class.java).ioToMainThread().subscribeWith(object : RxBusObserver<String>() {
            override fun onEvent(action: String) {
                when (action) {
                    "refresh_sand_list" -> {
                        // A null adapter means onRefreshed has not run yet, and the first load
                        // will read the current filters anyway.
                        if (data != null && isSupportVisible()) {
                            reloadList()
                        }
                    }
                    "vip_open_success" -> {
                        if (data != null) {
                            reloadList()
                        }
                    }
                }
            }
        }))
        // Only redraws and never reloads, since blurMode, the decoration and the span lookup all
        // read isSpecialMode again on the next pass.
        bus.addDisposable(this, bus.toStickyObservable(FlagHolder::class.java).subscribeWith(object : RxBusObserver<FlagHolder>() {
            override fun onEvent(event: FlagHolder) {
                isSpecialMode = event.enabled
                data?.let {
                    it.blurMode = isSpecialMode
                    // Notifies the outermost adapter so every row, footer included, is bound and
                    // measured again.
                    loadMoreAdapter?.notifyDataSetChanged()
                }
            }
        }))
        // The view model fields are set before reloadList so the deferred refresh requests the new
        // filters.
        bus.addDisposable(this, bus.toStickyObservable(UserChoiceEvent::class.java).subscribeWith(object : RxBusObserver<UserChoiceEvent>() {
            override fun onEvent(event: UserChoiceEvent) {
                viewModel.apply {
                    sex = event.sex
                    online = event.online
                    isAuth = event.isAuth
                }
                // For example sex2 = 1 and event.sex = 1 gives isMaleViewer true and
                // isFemaleViewer false; any mismatch leaves both false.
                isMaleViewer = LocalDataCache.sex2 == 1 && event.sex == 1
                isFemaleViewer = LocalDataCache.sex2 == 2 && event.sex == 2
                if (data != null) {
                    reloadList()
                }
            }
        }))
        bus.addDisposable(this, bus.toStickyObservable(SelectCityEvent::class.java).subscribeWith(object : RxBusObserver<SelectCityEvent>() {
            override fun onEvent(event: SelectCityEvent) {
                viewModel.apply {
                    cityId = event.cityId
                    // Choosing a city clears any point-of-interest fly point. Choosing a point
                    // clears the city, and a location update clears both.
                    lngFly = null
                    latFly = null
                }
                if (data != null) {
                    reloadList()
                }
            }
        }))
        // Clears every location filter, so the next request carries no cityId, lngFly or latFly.
        bus.addDisposable(this, bus.toObservable(UpLocationEvent::class.java).subscribeWith(object : RxBusObserver<UpLocationEvent>() {
            override fun onEvent(event: UpLocationEvent) {
                viewModel.apply {
                    cityId = null
                    lngFly = null
                    latFly = null
                }
                if (data != null) {
                    reloadList()
                }
            }
        }))
        bus.addDisposable(this, bus.toStickyObservable(SelectPoiEvent::class.java).subscribeWith(object : RxBusObserver<SelectPoiEvent>() {
            override fun onEvent(event: SelectPoiEvent) {
                viewModel.apply {
                    lngFly = event.longitude
                    latFly = event.latitude
                    cityId = null
                }
                if (data != null) {
                    reloadList()
                }
            }
        }))
        bus.addDisposable(this, bus.toObservable(TextCountHolder::class.java).subscribeWith(object : RxBusObserver<TextCountHolder>() {
            override fun onEvent(event: TextCountHolder) {
                // Updates focus state in the view model and redraws the rows without requesting a
                // new page.
                viewModel.setUserFocus(event.text, event.count)
                loadMoreAdapter?.notifyDataSetChanged()
            }
        }))
    }

    override fun initView() {
        super.initView()
        // View model messages are shown as toasts while this fragment's lifecycle is active.
        viewModel.messageLiveData.observe(this, Observer<String> { msg ->
            UiUtils.showToast(context, msg)
        })
    }

    // Called after each load; the first call creates the adapter chain, decoration, click and
    // touch handling, while later calls only refresh the VIP flags and notify.
    override fun onRefreshed() {
        if (data == null) {
            data = VipUserGridAdapter(context, viewModel.items, R.layout.recycler_item_user_linear)
            // Two spans per row in grid mode; in special mode the span lookup makes each row take
            // both.
            val layoutManager = GridLayoutManager(context, 2)
            rv_user_list.layoutManager = layoutManager
            rv_user_list.addItemDecoration(object : RecyclerView.ItemDecoration() {

                private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
                private val screenWidth = ScreenUtils.getScreenWidth(context)
                // Vertical room reserved under the last free item for the VIP banner, also the
                // banner's drawn height.
                private val bottomGap = ScreenAdapter.adaptHeight(76)
                // Horizontal margin at each screen edge, also the base for the top gaps.
                private val sideGap = ScreenAdapter.adaptWidth(40)

                init {
                    linePaint.color = resources.getColor(R.color.line_color)
                    linePaint.style = Paint.Style.FILL
                }

                // Special mode gives each row a 1-pixel bottom offset for its divider, or
                // bottomGap under the last free item, and rewrites the row's top padding; grid
                // mode centers the right column and sets top gaps.
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    if (isSpecialMode) {
                        val position = parent.getChildAdapterPosition(view)
                        // With freeCount 5, position 4, the fifth item, gets the banner space.
                        if (data?.vipLimited == true && position + 1 == data?.freeCount) {
                            outRect.set(0, 0, 0, bottomGap)
                        } else {
                            outRect.set(0, 0, 0, 1)
                        }
                        val paddingBottom = view.paddingBottom
                        if (position == 0) {
                            // Top padding is derived from the existing bottom padding: with
                            // paddingBottom 20, position 0 gets 10 and other rows get 16.
                            view.setPadding(0, (paddingBottom.toFloat() * 0.5f).toInt(), 0, paddingBottom)
                        } else {
                            view.setPadding(0, (paddingBottom.toFloat() * 0.84f).toInt(), 0, paddingBottom)
                        }
                        return
                    }
                    val lp = view.layoutParams
                    // MATCH_PARENT (-1), WRAP_CONTENT (-2) or zero widths get no offsets, because
                    // the centering math needs a fixed cell width.
                    if (lp.width <= 0) {
                        return
                    }

                    val position = parent.getChildLayoutPosition(view)
                    outRect.apply {
                        // Even positions get sideGap; odd ones get half of what is left after two
                        // cells and two gaps, e.g. screen 1080, width 480, gap 40 gives (1080 - 2
                        // * 520) / 2 = 20.
                        left = if (position % 2 == 0) sideGap else (screenWidth - 2 * (lp.width + sideGap)) / 2
                    }

                    data?.apply {
                        if (vipLimited) {
                            // Both cells in the row ending at freeCount get banner space; with
                            // freeCount 6 and sideGap 40, positions 4 and 5 get top 26 and bottom
                            // 26 + bottomGap.
                            if (position + 2 == freeCount) {
                                outRect.apply {
                                    top = (sideGap.toFloat() * 0.65f).toInt()
                                    bottom = top + bottomGap
                                }
                                return
                            } else if (position + 1 == freeCount) {
                                outRect.apply {
                                    top = (sideGap.toFloat() * 0.65f).toInt()
                                    bottom = top + bottomGap
                                }
                                return
                            }
                        }
                    }

                    // The first row sits slightly higher: with sideGap 40 it gets 24 against 26
                    // for the other rows.
                    if (position == 0 || position == 1) {
                        outRect.top = (sideGap.toFloat() * 0.6f).toInt()
                    } else {
                        outRect.top = (sideGap.toFloat() * 0.65f).toInt()
                    }
                }

                // Special mode draws a 1-pixel line under each child and the banner in place of
                // the line under the last free item; grid mode draws only the banner.
                override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                    // Cleared on every pass so it only holds a value while the banner is on screen.
                    vipRowY = 0
                    if (isSpecialMode) {
                        val left = parent.paddingLeft + sideGap
                        val right = parent.measuredWidth - parent.paddingRight - sideGap
                        val childCount = parent.childCount
                        for (i in 0 until childCount) {
                            val child = parent.getChildAt(i)
                            val bottom = child.bottom
                            val position = parent.getChildAdapterPosition(child)

                            if (data?.vipLimited == true && position + 1 == data?.freeCount) {
                                // The banner is rendered by laying out a new ImageView at (right -
                                // sideGap) by bottomGap and drawing its drawing cache as a bitmap
                                // under the child.
                                val vipDraw = ImageView(context)
                                vipDraw.scaleType = ImageView.ScaleType.FIT_XY
                                vipDraw.setImageResource(R.drawable.list_item_vip_open)
                                val measuredW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                                val measuredH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                                vipDraw.measure(measuredW, measuredH)
                                vipDraw.isDrawingCacheEnabled = true
                                vipDraw.layout(0, 0, right - sideGap, bottomGap)
                                canvas.drawBitmap(vipDraw.drawingCache, left.toFloat(), bottom.toFloat(), null)
                                // The tap detector treats the band of tapHeight pixels above this
                                // value as the banner.
                                vipRowY = bottom + bottomGap
                                continue
                            }
                            canvas.drawRect(left.toFloat(), bottom.toFloat(), right.toFloat(), (bottom + 1).toFloat(), linePaint)
                        }
                        return
                    }

                    val childCount = parent.childCount
                    for (i in 0 until childCount) {
                        val left = parent.paddingLeft + sideGap
                        val right = parent.measuredWidth - parent.paddingRight - sideGap
                        val child = parent.getChildAt(i)
                        // In grid mode the banner starts 26 adapted pixels below the child instead
                        // of at its edge.
                        val bottom = child.bottom + ScreenAdapter.adaptHeight(26)
                        val position = parent.getChildAdapterPosition(child)
                        if (data?.vipLimited == true && position + 1 == data?.freeCount) {
                            val vipDraw = ImageView(context)
                            vipDraw.scaleType = ImageView.ScaleType.FIT_XY
                            vipDraw.setImageResource(R.drawable.list_item_vip_open)
                            val measuredW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            val measuredH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            vipDraw.measure(measuredW, measuredH)
                            vipDraw.isDrawingCacheEnabled = true
                            vipDraw.layout(0, 0, right - sideGap, bottomGap)
                            canvas.drawBitmap(vipDraw.drawingCache, left.toFloat(), bottom.toFloat(), null)
                            vipRowY = bottom + bottomGap
                        }
                    }
                }
            })

            // Binds the "暂无用户" title into the empty layout when the grid has no items.
            val emptyAdapter = object : EmptyViewAdapter(context, data) {
                public override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).setText("暂无用户")
                }
            }
            emptyAdapter.setEmptyLayout(R.layout.view_loading_data_empty)

            // The outer wrapper picks the footer text: SPECIAL or DANGER attributes get the
            // local-area text; any other attribute, or none, gets the male or female privacy text
            // from the viewer flags, else the generic text.
            loadMoreAdapter = object : WrapperAdapter(context, emptyAdapter) {
                public override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyMore = emptyView.findViewById<TextView>(R.id.tv_empty_more)
                    val attributeEnum = AttributeEnum.getEnumType(LocalDataCache.userInfoTable.attribute)
                    if (attributeEnum != null) {
                        when (attributeEnum) {
                            AttributeEnum.ATTRIBUTE_SPECIAL, AttributeEnum.ATTRIBUTE_DANGER -> {
                                tvEmptyMore.text = "只显示本地区周边的用户"
                            }
                            else -> {
                                tvEmptyMore.text = if (isMaleViewer) "为保护隐私，男士只能查看部分男士" else if (isFemaleViewer) "为保护隐私，女士只能查看部分女士" else "已显示周边部分精选，多互动可看更多用户"
                            }
                        }
                    } else {
                        tvEmptyMore.text = if (isMaleViewer) "为保护隐私，男士只能查看部分男士" else if (isFemaleViewer) "为保护隐私，女士只能查看部分女士" else "已显示周边部分精选，多互动可看更多用户"
                    }
                }
            }
            // Called after loadMoreAdapter is assigned, so footers attach to this wrapper.
            initFooters()
            // Full-width rows in special mode, one span per cell otherwise.
            loadMoreAdapter?.setSpanSizeLookup(SpanSizeLookup { layoutManager, _ ->
                if (isSpecialMode) layoutManager.spanCount else 1
            })

            data?.apply {
                blurMode = isSpecialMode
                // freeCount is the number of items shown before the banner; vipLimited decides
                // whether the banner exists.
                freeCount = viewModel.visibleNum
                vipLimited = viewModel.shouldShowVipLimit()
                locked = isMaleViewer
            }
            // The outermost wrapper is the list's adapter, so notifications for footer and empty
            // views go through it.
            rv_user_list.adapter = loadMoreAdapter
            data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // A null item sends a null user_id; the interceptor receives the lock, VIP
                    // limit, position and free count for that tap.
                    val item = data?.getItem(position)
                    Router.getInstance()
                            .buildBundleRequest("liudao://user/home")
                            .withString("user_id", item?.user_id)
                            .setInterceptor(MosaicVisibilityInterceptor(context, isMaleViewer, data?.vipLimited, position, data?.freeCount, item?.user_id))
                            .setCallback(PostEventRouter())
                            .navigate()
                }
            })

            data?.setItemClickListener(object : UserListAdapter.LikeClickListener {
                override fun onLikeClick(item: UserListEntity, view: View) {
                    // Following plays the like animation and sends follow(…, 1) only when it ends;
                    // an item already followed sends follow(…, 2) at once.
                    if (item.is_focus != 1) {
                        val imageView = view as ImageView
                        val location = view.getScreenLocation()
                        // The icon is hidden while the overlay plays and shown again in
                        // onAnimationEnd.
                        view.visibility = View.INVISIBLE

                        val bitmapDrawable = imageView.drawable
                        // The overlay is three times the icon's intrinsic size and centered over
                        // it: a 40×40 icon gets a 120×120 overlay placed 40 pixels left of and
                        // above it.
                        val width = 3 * bitmapDrawable.intrinsicWidth
                        val height = 3 * bitmapDrawable.intrinsicHeight
                        val lottieAnimation = LottieAnimationView(context)
                        lottieAnimation.layoutParams = ViewGroup.LayoutParams(width, height)
                        lottieAnimation.x = location[0].toFloat() - (width - imageView.width) / 2
                        lottieAnimation.y = location[1].toFloat() - (height - imageView.height) / 2
                        lottieAnimation.setAnimation("user_like.json")
                        lottieAnimation.setImageAssetsFolder("user_like")
                        lottieAnimation.playAnimation()
                        lottieAnimation.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                imageView.visibility = View.VISIBLE
                                viewModel.dataHelper.follow(item.user_id, 1)
                                mActivity.rootLayout.removeView(lottieAnimation)
                            }
                        })
                        // Placed with screen coordinates, so it goes in the activity's root layout
                        // and is removed from there at the end.
                        mActivity.rootLayout.addView(lottieAnimation)

                    } else {
                        viewModel.dataHelper.follow(item.user_id, 2)
                    }
                }
            })

            // Taps on the VIP banner drawn by the item decoration open the VIP page
            val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // Same adapted 76 as the decoration's bottomGap, so the hit band matches the
                // banner height.
                private val tapHeight = ScreenAdapter.adaptHeight(76)
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    val y = e.y
                    // With vipRowY 900 and tapHeight 76, taps from y 824 to 900 open the VIP page;
                    // 0 means the last draw pass showed no banner.
                    if (vipRowY > 0 && vipRowY - tapHeight <= y && y <= vipRowY) {
                        Router.getInstance()
                                .buildRequest("liudao://vip")
                                .setCallback(PostEventRouter())
                                .navigate()
                        return true
                    }
                    return false
                }
            })
            rv_user_list.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // Returning the detector result consumes only banner taps; other touches
                    // return false and reach the list's own handling.
                    return detector.onTouchEvent(event)
                }
            })
        } else {
            data?.apply {
                // visibleNum and the VIP limit can change between loads, so they are copied again
                // before notifying.
                freeCount = viewModel.visibleNum
                vipLimited = viewModel.shouldShowVipLimit()
                locked = isMaleViewer
            }
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    // Ends the refresh indicator and calls reset on the parent callback after each page load.
    override fun onPageLoaded() {
        pr_layout.finishRefresh()
        present.reset()
    }
}
