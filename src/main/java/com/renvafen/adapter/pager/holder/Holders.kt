/*
 * Gives the pager page holder two more names; all three are one class.
 */
package com.renvafen.adapter.pager.holder

/** The pager page holder under the other names its adapters use. */
typealias BreakViewHolder = PagerViewHolder
typealias PagerHolder = PagerViewHolder
