/*
 * Lists car brands, binding each logo (with a placeholder image) and name, and supports jumping by
 * initial letter. computeSections walks the items once to build the letter list and two maps:
 * section to first position, and position to section. getPositionForSection and
 * getSectionForPosition only read those maps, so they return 0 until getSections has run.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.util.SparseIntArray
import android.widget.SectionIndexer
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.CarBrandEntity
import com.renvafen.ui.holder.CommonRecyclerAdapter
import com.renvafen.ui.holder.ItemViewHolder
import com.renvafen.utils.LogHelper

class CarBrandAdapter(context: Context, data: List<CarBrandEntity>, layoutId: Int) :
        CommonRecyclerAdapter<CarBrandEntity>(context, data, layoutId), SectionIndexer {

    override fun convert(viewHolder: ItemViewHolder, item: CarBrandEntity, position: Int) {
        viewHolder.setImageUrl(R.id.iv_brand_logo, item.icon, R.drawable.list_item_place_photo)
        viewHolder.setText2(R.id.tv_brand_name, item.brand_name)
    }

    /**
     * Example: items 1 to 3 with spells "aodi", "baoma" and "benchi" give sections [A, B]. Item 1
     * joins A; item 2 opens B, so section 1 maps to position 2; items 2 and 3 map to section 1.
     */
    fun computeSections(): Array<String> {
        val itemCount = getItemCount()
        sectionPositions = SparseIntArray(itemCount)
        positionSections = SparseIntArray(itemCount)

        val sections = ArrayList<String>()
        // 首个分区固定为 A，从第二项开始计算
        sections.add("A")
        for (itemIndex in 1 until itemCount) {
            val brand = getItem(itemIndex) as CarBrandEntity?
            // 获取首字母
            val firstSpell = if (brand == null) "#" else brand.spell?.takeIf { it.isNotEmpty() }?.substring(0, 1)?.toUpperCase()
            LogHelper.debug("首字母>>>${firstSpell}")
            // 如果品牌的首字母和最后一个 Section 的 title 相同，则放入当前 Section，否则新开一个 Section
            when (firstSpell != sections[sections.size - 1]) {
                true -> {
                    sections.add(firstSpell ?: "#")
                    sectionPositions?.put(sections.size - 1, itemIndex)
                }
                false -> {}
            }
            // Item 0 is never stored, so SparseIntArray.get returns its default 0, which is
            // section A.
            positionSections?.put(itemIndex, sections.size - 1)
        }

        return sections.toTypedArray()
    }

    private var sectionPositions: SparseIntArray? = null
    private var positionSections: SparseIntArray? = null

    override fun getPositionForSection(sectionIndex: Int): Int = sectionPositions?.get(sectionIndex) ?: 0

    override fun getSectionForPosition(position: Int): Int = positionSections?.get(position) ?: 0

    /**
     * Each call rebuilds both maps from the current items.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getSections(): Array<Any> = computeSections() as Array<Any>
}
