package com.garlavo.liudao.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its item views out in rows, wrapping to a new row when one is full. The views come from a
 * BaseListAdapter; each view's tag is its item's title. A tap toggles the view's selected state and
 * then tells the listener. The layout keeps a set of selected titles (addItem/addSelectedItem add,
 * removeItem removes) and marks those items selected each time it rebuilds its views (refresh).
 */
class AutoFlowLayout<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    interface OnItemClickListener {
        fun onItemClick(position: Int, view: View)
    }

    var adapter: BaseListAdapter<T>? = null
        set(value) {
            field = value
            refresh()
        }

    private var listener: OnItemClickListener? = null
    private val selectedTitles = LinkedHashSet<String>()

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun addSelectedItem(title: String) {
        selectedTitles.add(title)
    }

    fun addItem(title: String) {
        selectedTitles.add(title)
    }

    fun removeItem(title: String) {
        selectedTitles.remove(title)
    }

    /** The item views that are selected now, in order. */
    fun getCheckedViews(): MutableList<View> {
        val views = ArrayList<View>()
        for (i in 0 until childCount) if (getChildAt(i).isSelected) views.add(getChildAt(i))
        return views
    }

    /** Rebuilds the item views from the adapter's list. */
    fun refresh() {
        removeAllViews()
        val adapter = adapter ?: return
        for (i in 0 until adapter.count) {
            val view = adapter.getView(i)
            val title = adapter.getTitle(i)
            view.tag = title
            view.isSelected = title != null && title in selectedTitles
            view.setOnClickListener {
                it.isSelected = !it.isSelected
                listener?.onItemClick(i, it)
            }
            addView(view)
        }
    }

    fun notifyDataSetChanged2() = refresh()

    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var rowWidth = 0
        var rowHeight = 0
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            if (!unbounded && rowWidth > 0 && rowWidth + w > maxWidth) {
                width = maxOf(width, rowWidth)
                height += rowHeight
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += w
            rowHeight = maxOf(rowHeight, h)
        }
        width = maxOf(width, rowWidth) + paddingLeft + paddingRight
        height += rowHeight + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.measuredWidth, y + lp.topMargin + child.measuredHeight)
            x += w
            rowHeight = maxOf(rowHeight, h)
        }
    }
}
