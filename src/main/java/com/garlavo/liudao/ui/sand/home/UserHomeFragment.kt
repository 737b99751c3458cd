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
class UserHomeFragment {

    class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>?) {
            RouteMeta.of(RouteType.FRAGMENT, UserHomeFragment::class.java, "liudao://user/home").let { routes!![it.path] = it }
        }

    }

    class Param : ParamBinder {
        override fun bindParam(target: Any?) {
            // The cast throws if the target is not a UserHomeFragment, so this binder only fits
            // that fragment.
            val userHomeFragment = target as UserHomeFragment
            with(userHomeFragment.arguments) {
                userHomeFragment.homeUserId = this.getString("user_id")
                // The "scroll_down" flag goes into isFirstLoad; getBoolean gives false when the
                // key is absent.
                userHomeFragment.isFirstLoad = this.getBoolean("scroll_down")
                userHomeFragment.sourcePage = this.getString("sourcepage")
            }
        }

    }

    /** 三列布局的item装饰器 */
    class ThreeColumnDecoration(private val containerWidth: Int) : RecyclerView.ItemDecoration() {
        /**
         * The left offset depends on the column (position % 3), and every row after the first gets
         * a top gap.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val childWidth = view.layoutParams.width
            // A width that is not a fixed size (zero or a negative layout constant) cannot be used
            // in the arithmetic, so no offset is applied.
            if (childWidth <= 0) {
                return
            }
            val position = parent.getChildLayoutPosition(view)
            val margin = ScreenAdapter.adaptWidth(40)
            // The space left after three children and two outer margins, split in two. For
            // example, width 1080, child 300, margin 40: (1080 - 980) / 2 = 50.
            val sideMargin = (containerWidth - (childWidth * 3 + margin * 2)) / 2
            // With the same numbers, 1080 / 3 - 40 - 300 = 20.
            val default = containerWidth / 3 - margin - childWidth
            when (position % 3) {
                0 -> outRect.left = margin
                else -> {
                    if ((position + 1) % 3 == 0) {
                        // The last column's left offset works out to default: 50 - (50 - 20) = 20.
                        val tempMargin = sideMargin - default
                        outRect.left = sideMargin - tempMargin
                    } else {
                        val tempMargin = sideMargin - default
                        // The middle column gets sideMargin - default, which is 30 in the example.
                        outRect.left = tempMargin
                    }
                }

            }
            if (position >= 3) {
                outRect.top = ScreenAdapter.adaptHeight(20)
            }
        }

    }

    /** 按条目数量自适应列数的item装饰器 */
    class AdaptiveColumnDecoration(private val containerWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildLayoutPosition(view)
            val count = parent.adapter?.itemCount ?: 0
            // Three or more items use a 3-column layout of fixed-width children; fewer use 2
            // columns of wider children.
            if (count >= 3) {
                val childWidth = ScreenAdapter.adaptWidth(210)
                val margin = ScreenAdapter.adaptWidth(40)
                // Two gaps between three children share what is left after the children and the
                // outer margins.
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
                // The leftover width of a 2-column row, split in two. For example, 1080 with child
                // 320 and margin 40: (1080 - 720) / 2 = 180.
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
            val position = parent.getChildLayoutPosition(view)
            val margin = ScreenAdapter.adaptWidth(40)
            // Only the first item gets the full margin; the rest get 60% of it, truncated to an
            // int.
            outRect.left = if (position == 0) margin else (margin * 0.6f).toInt()
        }

    }

}
