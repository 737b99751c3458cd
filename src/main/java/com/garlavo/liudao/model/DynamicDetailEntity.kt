/*
 * Pairs one dynamic's detail with a paged list of its comment replies; either may be null.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.model.entity.MultiPageEntity

data class DynamicDetailEntity(val comments: MultiPageEntity<CommentReplyEntity>?, val detail: DynamicListEntity?)
