/*
 * Wraps one nullable CommentReplyEntity; equality defers to that entity's own equals.
 */
package com.garlavo.liudao.event

import com.garlavo.liudao.model.entity.CommentReplyEntity

data class CommentReplyEvent(
        val data: CommentReplyEntity?
)
