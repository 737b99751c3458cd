package com.garlavo.liudao.model

/**
 * Question and answer texts are nullable, so readers must handle a missing value; answer_type is a
 * plain Int.
 */
data class QuestionListEntity(
        val id: Int,//	id
        val question: String?,//	问题
        val answer_text: String?,//	文字回答
        val answer_type: Int //	答案类型
)
