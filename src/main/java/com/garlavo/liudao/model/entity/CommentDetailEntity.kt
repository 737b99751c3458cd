/*
 * Pairs one CommentReplyEntity detail with its follows, paged through MultiPageEntity.
 */
package com.garlavo.liudao.model.entity

data class CommentDetailEntity(
        val follows: MultiPageEntity<CommentReplyEntity>?,
        val detail: CommentReplyEntity?
)
