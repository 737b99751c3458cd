/*
 * Builds a bottom-bar tab in code: a centred column holding an icon and a title, with a badge laid
 * over the top of the tab. The icon and title take their look from this view's state through
 * duplicated parent state, so setting the tab selected or pressed restyles them. The badge starts
 * hidden and is shown only by a positive unread count.
 */
package com.garlavo.liudao.ui.main

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R

/**
 * One button of MainFragment's bottom bar: an icon and a title that follow the selected state, and an unread
 * badge (MainFragment calls setTitle and setUnreadCount). The title comes from android:text in the layout.
 */
class MainTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val titleView = TextView(context)
    private val badgeView = TextView(context)

    init {
        // Only android:text is requested, so index 0 of the typed array is that attribute; the
        // array is recycled straight after the read.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        val title = a.getText(0)
        a.recycle()
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER
        val icon = ImageView(context)
        icon.setImageResource(R.drawable.start_tab_icon)
        // With this flag the icon copies its parent's drawable state, so the state-list drawable
        // switches with the tab.
        icon.isDuplicateParentStateEnabled = true
        column.addView(icon)
        titleView.text = title
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        titleView.setTextColor(context.resources.getColorStateList(R.color.start_tab_text))
        titleView.isDuplicateParentStateEnabled = true
        column.addView(titleView)
        // Children copy state from their direct parent, which is this column; without this flag
        // the icon and title would never see the tab's selected state.
        column.isDuplicateParentStateEnabled = true
        addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        badgeView.setBackgroundResource(R.drawable.start_badge)
        badgeView.setTextColor(0xFFFFFFFF.toInt())
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        badgeView.gravity = Gravity.CENTER
        // Padding is in raw pixels, not dp, so it looks narrower on dense screens.
        badgeView.setPadding(8, 0, 8, 0)
        // The badge is hidden until setUnreadCount receives a positive count.
        badgeView.visibility = View.GONE
        val badgeParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP)
        // Centred horizontally, the left margin pushes the badge right of centre; at density 3
        // that is 60 px right and 6 px down.
        badgeParams.leftMargin = (20 * resources.displayMetrics.density).toInt()
        badgeParams.topMargin = (2 * resources.displayMetrics.density).toInt()
        addView(badgeView, badgeParams)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    /** Shows the count on the badge ("99+" above 99); zero or less hides it. */
    fun setUnreadCount(count: Int) {
        badgeView.text = if (count > 99) "99+" else count.toString()
        badgeView.visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}
