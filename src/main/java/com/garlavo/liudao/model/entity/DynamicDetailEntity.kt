/*
 * Pairs one dynamic's detail with a paged set of its comments, and either part may be null.
 */
package com.garlavo.liudao.model.entity

import com.meituan.robust.ChangeQuickRedirect

data class DynamicDetailEntity(
    val comments: MultiPageEntity<CommentReplyEntity>?,
    val detail: DynamicListEntity?
) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
