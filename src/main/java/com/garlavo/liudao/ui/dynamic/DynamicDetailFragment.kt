package com.garlavo.liudao.ui.dynamic

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garlavo.liudao.R
import com.renvafen.router.Router
import com.renvafen.router.annotation.ParamField
import com.renvafen.router.annotation.Route
import com.renvafen.utils.ScreenAdapter
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_dynamic_detail.*
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.router.ParamBinder

@Route(path = "liudao://dynamic/detail")
class DynamicDetailFragment : BasePresenterFragment<DynamicDetailPresenter>(), DynamicDetailView {

    @Inject
    override lateinit var mPresenter: DynamicDetailPresenter

    // Created in initViews; the span lookup reads commentAdapter, so it must exist before the
    // first layout.
    private lateinit var commentAdapter: DynamicCommentAdapter
    private lateinit var likeAdapter: DynamicLikesAdapter
    private lateinit var headerImageAdapter: BubbleHeaderImageAdapter
    private lateinit var rewardAdapter: BubbleRewardAdapter

    @ParamField(key = "dynamic_id")
    lateinit var bubbleId: String

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_detail
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        // Router injection fills bubbleId from the route parameter; it must run before
        // setupContent reads it, or the lateinit access throws.
        Router.getInstance().inject(this)

        tv_back_bar.setOnClickListener {
            pop()
        }
        tv_back.setOnClickListener {
            pop()
        }
        tv_more.setOnClickListener {

        }
        tv_report.setOnClickListener {

        }


        rv_header_bg_layout.apply {
            addItemDecoration(RecycleViewDivider(requireContext(), LinearLayoutManager.HORIZONTAL, R.drawable.shape_dynamic_bg_img_divider))
            layoutManager = GridLayoutManager(requireContext(), 3)
            headerImageAdapter = BubbleHeaderImageAdapter().also { adapter = it }
        }

        rv_bubble_reward_list.apply {
            val itemPadding = ScreenAdapter.adaptWidth(15)
            addItemDecoration(MarginDecoration(itemPadding, itemPadding / 2))
            layoutManager = GridLayoutManager(requireContext(), 7)
            rewardAdapter = BubbleRewardAdapter().also { adapter = it }
        }

        rv_comment_list.apply {
            addItemDecoration(CommentSpacingDecoration())
            // Nested scrolling is off so the list scrolls with the app bar layout instead of on
            // its own.
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(requireContext(), 3).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(pos: Int): Int {
                        val item = commentAdapter.getItemOrNull(pos)
                        return when {
                            item == null -> 1
                            // Portrait images that are not the not-found placeholder span two of
                            // the three columns; everything else, including positions without an
                            // item, takes one.
                            item.width < item.height && item.imageUrl != IMAGE_DEFAULT_NOT_FOUND -> 2
                            else -> 1
                        }
                    }
                }
            }
            commentAdapter = DynamicCommentAdapter().also { adapter = it }
        }

        rv_like_list.apply {
            val itemPadding = ScreenAdapter.adaptWidth(10)
            addItemDecoration(MarginDecoration(itemPadding, itemPadding / 2))
            layoutManager = GridLayoutManager(this@DynamicDetailFragment.requireContext(), 5)
            // The detail-page limit caps how many likers this list shows.
            likeAdapter = DynamicLikesAdapter(DynamicLikesAdapter.LIMIT_DYNAMIC_DETAIL).also {
                adapter = it
            }
        }
    }

    override fun setupContent(savedInstanceState: Bundle?) {
        super.setupContent(savedInstanceState)
        // The view model is scoped to the activity, so the id set here is shared with other
        // fragments under the same activity.
        DynamicDetailViewModel.getInstance(requireActivity()).let {
            it.bubbleId.value = bubbleId
        }
        DynamicDetailViewModel.getInstance(requireActivity()).also {
            // Caps fling distance of the app bar, scaled to screen height.
            appbar_layout.maxFlingDistance = ScreenAdapter.adaptHeight(1500)
            it.showCommentListResult.observe(this, CommentScrollObserver(this))
        }
        DynamicDetailViewModel.getInstance(requireActivity()).dynamicResult.observe(this, Observer { data ->
            data ?: return@Observer
            rewardAdapter.setNewData(data.rewards)
            headerImageAdapter.setNewData(data.bgImgList)
            tv_dynamic_message.apply {
                // An empty text also clears the background so no empty bubble is drawn.
                text = if (data.publishText.isNotEmpty()) {
                    setBackgroundResource(R.drawable.bg_dynamic_top_text)
                    data.publishText
                } else {
                    setBackgroundColor(Color.TRANSPARENT)
                    ""
                }
            }
            tv_publish_time.text = calculatePublishTimeDesc(data.createTime)

            rv_header_bg_layout.apply {
                // Hidden when there are no header images, so the grid takes no space.
                visibility = if (headerImageAdapter.data.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })

        DynamicDetailViewModel.getInstance(requireActivity()).dynamicCommentListResult.observe(this, Observer { data ->
            data ?: return@Observer
            commentAdapter.setNewData(data)
        })
        DynamicDetailViewModel.getInstance(requireActivity()).dynamicLikeListResult.observe(this, Observer { data ->
            data ?: return@Observer
            likeAdapter.setNewData(data)
        })

    }

    class CommentSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val width = view.layoutParams.width
            // Only items with a fixed pixel width get spacing; MATCH_PARENT and WRAP_CONTENT
            // widths are zero or negative and receive no offset.
            if (width <= 0) {
                return
            }
            val count = parent.adapter?.itemCount ?: 0
            val pos = parent.getChildLayoutPosition(view)
            val verticalPadding = ScreenAdapter.adaptWidth(10)
            when (count) {
                2, 4 -> {
                    val listWidth = ScreenAdapter.adaptWidth(390)
                    // Two-column layout for exactly 2 or 4 items: the whole free width beyond two
                    // cells goes to the left of the odd (right-hand) item. Example: 390 wide,
                    // cells 170, gives (390 - 340) / 2 = 25.
                    val leftSpacing = (listWidth - width * 2) / 2
                    if (pos % 2 != 0) {
                        outRect.left = leftSpacing
                    }
                    outRect.bottom = verticalPadding
                }
                else -> {
                    // A single item gets no offsets at all, not even bottom padding.
                    if (count > 1) {
                        val listWidth = ScreenAdapter.adaptWidth(590)
                        val leftSpacing = (listWidth - width * 3) / 2
                        // Rightmost column: the gap reduces to listWidth / 3 - width, the slack
                        // left in the previous cell. Example: listWidth 590, width 180 gives
                        // leftSpacing 25 and 590/3 - 180 = 16, so left is 16 here and 9 in the
                        // middle column.
                        if ((pos + 1) % 3 == 0) {// 最右边的
                            outRect.left = leftSpacing -
                                    (leftSpacing - (listWidth / 3 - width))
                        } else if (pos % 3 != 0) {
                            outRect.left = leftSpacing - (listWidth / 3 - width)
                        }
                        outRect.bottom = verticalPadding
                    }
                }
            }

        }
    }

    class CommentScrollObserver<T>(private val fragment: DynamicDetailFragment) : Observer<T> {

        override fun onChanged(t: T?) {
            // The value is cast to Int?, so this observer only works with LiveData carrying an Int
            // position; null scrolls to the top.
            val i = t as Int?
            fragment.appbar_layout.setExpanded(false)
            fragment.rv_comment_list.post(ScrollToPositionTask(i, this))
        }

        private class ScrollToPositionTask(private val position: Int?, private val observer: CommentScrollObserver<*>) : Runnable {
            override fun run() {
                val rvContainer = observer.fragment.rv_comment_list
                rvContainer.scrollToPosition(position ?: 0)
            }
        }
    }

    // Registers this fragment under its router path so other screens can navigate here by URI.
    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, DynamicDetailFragment::class.java, "liudao://dynamic/detail")
            routeMap[meta.path] = meta
        }
    }

    // Copies the router arguments into the annotated fields.
    class Param : ParamBinder {
        override fun bindParam(target: Any) {
            val fragment = target as DynamicDetailFragment
            val arguments = fragment.arguments!!
            fragment.bubbleId = arguments.getString("dynamic_id")!!
        }
    }
}
