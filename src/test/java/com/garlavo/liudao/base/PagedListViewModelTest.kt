/*
 * Drives one BlacklistPresenter through a refresh, a next page, an empty next page and an empty
 * refresh. Each page is handed straight to handlePageData, and after every step the test checks
 * the items, the page counter and the LiveData signals. Each step starts from the state the
 * previous one left.
 */
package com.garlavo.liudao.base

import com.garlavo.liudao.model.entity.BlacklistEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.ui.setting.BlacklistPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The paging every list screen rests on (PagedListViewModel, here through the blacklist's): a refresh replaces
 * the list, a next page appends and reports its range, an empty next page keeps list and page, an empty
 * refresh clears. The pages are handed in as the list's request hands them (its own request is never answered:
 * the main looper is not run).
 */
@RunWith(RobolectricTestRunner::class)
class PagedListViewModelTest {
    /**
     * Builds a page numbered n that holds the given items; only n and the items vary between
     * calls.
     */
    private fun page(n: Int, vararg items: BlacklistEntity) =
            MultiPageEntity(MultiPageEntity.Pager(n, 2, 10, 5, null, null), items.toList(), false)

    @Test
    fun refreshAppendAndEmptyPages() {
        val model = BlacklistPresenter()
        val (a, b, c) = listOf("1", "2", "3").map { BlacklistEntity(it, "user$it", null) }
        model.refresh()
        model.handlePageData(page(1, a, b))
        assertEquals(listOf(a, b), model.items)
        assertEquals(2, model.page)
        assertTrue(model.listReplaced.value == true)

        model.loadNextPage()
        model.handlePageData(page(2, c), true)
        assertEquals(listOf(a, b, c), model.items)
        // Items a and b sit at indexes 0 and 1, so the appended c is reported as one item starting
        // at index 2.
        assertEquals(PagedListViewModel.RefreshRange(2, 1), model.rangeLiveData.value)
        assertEquals(3, model.page)

        model.loadNextPage()
        // An empty page 3 raises loadMoreEmpty and leaves page at 3 rather than advancing it.
        model.handlePageData(page(3))
        assertTrue(model.loadMoreEmpty.value == true)
        assertEquals(3, model.page)
        assertEquals(3, model.items.size)

        model.refresh()
        model.handlePageData(page(1))
        assertTrue(model.items.isEmpty())
        assertEquals(false, model.isFirstLoad)
    }
}
