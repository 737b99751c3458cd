/*
 * Read-only record of an integer id and answer type, plus question and answer text that may be
 * null.
 */
package com.garlavo.liudao.model.entity

data class QuestionListEntity(
        val id: Int,
        val question: String?,
        val answer_text: String?,
        val answer_type: Int
)
