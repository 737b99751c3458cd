/*
 * setData replaces the items and, with more than one item, jumps to the middle round. getCount
 * then reports many rounds of the items. instantiateItem maps each pager position back to an item
 * through getRealPosition before binding it.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import com.renvafen.adapter.pager.holder.PagerViewHolder

/**
 * A banner adapter whose pages go round: with more than one item the pager sees many rounds of them and
 * starts in the middle, so it scrolls on both ways; getRealPosition maps a page to its item.
 */
abstract class LoopPagerAdapter<T>(private val context: Context, protected val mViewPager: ViewPager) : PagerAdapter() {

    private val items = ArrayList<T>()

    abstract fun getLayoutId(position: Int): Int

    /** Binds one page; by default it hands the item to bindBanner. */
    open fun convert(viewHolder: PagerViewHolder, item: T, position: Int) = bindBanner(viewHolder, item, position)

    open fun bindBanner(holder: PagerViewHolder, entity: T?, position: Int) {}

    fun setData(data: List<T>?) {
        items.clear()
        if (data != null) items.addAll(data)
        notifyDataSetChanged()
        // count / 2 is always a whole number of rounds: with 3 items the count is 3000, so the
        // pager starts at 1500, which is item 0, with 1500 pages to each side.
        if (items.size > 1) mViewPager.setCurrentItem(count / 2 - count / 2 % items.size, false)
    }

    fun getRealCount() = items.size

    /**
     * Example: with 3 items, page 1501 maps to item 1.
     */
    fun getRealPosition(position: Int) = if (items.isEmpty()) 0 else position % items.size

    /**
     * With zero or one item there is no looping, so a lone banner cannot be swiped.
     */
    override fun getCount() = if (items.size > 1) items.size * ROUNDS else items.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val real = getRealPosition(position)
        val holder = PagerViewHolder.create(context, null, container, getLayoutId(real), real)
        convert(holder, items[real], real)
        container.addView(holder.itemView)
        return holder.itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Makes the pager drop and rebuild every page on notifyDataSetChanged, so setData's new items
     * appear on pages already shown.
     */
    override fun getItemPosition(obj: Any) = POSITION_NONE

    private companion object {
        const val ROUNDS = 1000
    }
}
