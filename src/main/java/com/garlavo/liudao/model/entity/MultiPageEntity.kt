/*
 * Holds one page of a paged response: its items, optional paging details and a flag marking data
 * as cached.
 */
package com.garlavo.liudao.model.entity

data class MultiPageEntity<E> (
    val pager: Pager?,
    var list: List<E>?,
    var isCache: Boolean
): GlobalFilterEntity() {
    data class Pager(
        val page: Int,
        val page_size: Int,
        val count: Long,
        val total_page: Int,
        val visible_num: Int?,
        val total_message_num: Int?
    )

    fun getLoadMorePage(): Int {
        /**
         * Without a pager this gives page 1; after page 3 it gives 4.
         */
        return (pager?.page ?: 0) + 1
    }

    fun getTotalCount(): Long {
        return pager?.count ?: 0L
    }
}
