/*
 * Holds one auto-reply setting as a nullable reply text plus two integer fields.
 */
package com.garlavo.liudao.model

data class AutoReplyEntity(
    val reply_text: String?,
    val is_private: Int,
    val status: Int
)
