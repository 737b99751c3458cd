package com.garlavo.liudao.model

/**
 * Holds only the question and its id; it carries no answer field, unlike QuestionListEntity.
 */
data class SafeQuestionEntity(
        val id: Int,//	id
        val question: String?//	问题
)
