/*
 * Holds a question id and nullable question text, with no answer fields.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.model.entity.QuestionListEntity

data class SafeQuestionEntity(
        val id: Int,//	id
        val question: String?//	问题
)
