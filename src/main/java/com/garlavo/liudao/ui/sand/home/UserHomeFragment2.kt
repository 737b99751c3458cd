package com.garlavo.liudao.ui.sand.home

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter

/**
 *    @业务描述: 用户主页页面
 */
class UserHomeFragment2 {

    class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>?) {
            // routes must be non-null; the entry goes under its own path and replaces any earlier
            // one.
            RouteMeta.of(RouteType.FRAGMENT, UserHomeFragment2::class.java, "liudao://user/home2").let { routes!![it.path] = it }
        }

    }

    class Param : ParamBinder {
        override fun bindParam(target: Any?) {
            // Any other target type fails here with ClassCastException; a missing scroll_down
            // reads as false.
            val userHomeFragment = target as UserHomeFragment2
            with(userHomeFragment.arguments) {
                userHomeFragment.userId = this.getString("user_id")
                userHomeFragment.pendingScroll = this.getBoolean("scroll_down")
            }
        }

    }

    /** 四列布局的item装饰器 */
    class FourColumnDecoration(private val containerWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val childWidth = view.layoutParams.width
            // Children without a fixed positive width get no offsets.
            if (childWidth <= 0) {
                return
            }
            val position = parent.getChildLayoutPosition(view)
            val margin = ScreenAdapter.adaptWidth(38)
            // Example with container 1080, child 200 and margin 38: sideMargin = (1080 - 876) / 3
            // = 68 and default = 270 - 38 - 200 = 32.
            val sideMargin = (containerWidth - (childWidth * 4 + margin * 2)) / 3
            val default = containerWidth / 4 - margin - childWidth
            // Left offsets by column: 0 gets margin, 3 gets default, 2 gets half of sideMargin,
            // and 1 gets sideMargin minus default. With the numbers above, that is 38, 36, 34 and
            // 32.
            when {
                position % 4 == 0 -> outRect.left = margin
                (position + 1) % 4 == 0 -> {
                    val tempMargin = containerWidth / 4 - margin - childWidth
                    outRect.left = tempMargin
                }
                (position + 2) % 4 == 0 -> {
                    val tempMargin = sideMargin / 2
                    outRect.left = tempMargin
                }
                else -> {
                    val tempMargin = sideMargin - default
                    outRect.left = tempMargin
                }

            }
            // Rows after the first get a top gap.
            if (position >= 4) {
                outRect.top = ScreenAdapter.adaptHeight(14)
            }
        }

    }

    /** 按条目数量自适应列数的item装饰器 */
    class AdaptiveColumnDecoration(private val containerWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildLayoutPosition(view)
            val count = parent.adapter?.itemCount ?: 0
            // Spacing follows the adapter's total count: three columns at three or more items, two
            // otherwise. For example, with adapted child 210, margin 40 and container 1080, the
            // middle column gets 185 on each side.
            if (count >= 3) {
                val childWidth = ScreenAdapter.adaptWidth(210)
                val margin = ScreenAdapter.adaptWidth(40)
                val sideMargin = (containerWidth - (childWidth * 3 + margin * 2)) / 2

                if (position % 3 == 0) {
                    outRect.left = margin
                } else if ((position + 1) % 3 == 0) {
                    outRect.right = margin
                } else {
                    outRect.left = sideMargin
                    outRect.right = sideMargin
                }
            } else {
                val childWidth = ScreenAdapter.adaptWidth(320)
                val margin = ScreenAdapter.adaptWidth(40)
                val sideMargin = (containerWidth - (childWidth + margin) * 2) / 2

                if (position % 2 == 0) {
                    outRect.left = margin
                    outRect.right = sideMargin
                } else {
                    outRect.left = sideMargin
                    outRect.right = margin
                }
            }
        }

    }

    class LeftEdgeDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val margin = ScreenAdapter.adaptWidth(14)
            // Every item, the first included, gets the same left margin.
            outRect.left = margin
        }

    }

}
